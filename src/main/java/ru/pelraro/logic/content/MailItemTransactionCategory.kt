package ru.pelraro.logic.content

/** The kind of transaction a letter is about. */
enum class MailItemTransactionCategory {
    NO_CATEGORIES,
    BILLS;

    companion object {
        /** The category of that name, ignoring case; NO_CATEGORIES for an unknown one. */
        @JvmStatic
        fun from(name: String): MailItemTransactionCategory =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: NO_CATEGORIES
    }
}
