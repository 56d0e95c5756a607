/*
 * Maps category names to constants in both directions; toString lowers the name with Locale.US, so
 * BILLS reads "bills" under any device locale.
 */
package ru.pelraro.logic.content

import java.util.Locale

/** The kind of transaction a letter is about. */
enum class MailItemTransactionCategory {
    NO_CATEGORIES,
    BILLS;

    /** The name the server gives the category: the constant's name in lower case. */
    override fun toString() = name.toLowerCase(Locale.US)

    /**
     * from("Bills") gives BILLS, and an unknown name gives NO_CATEGORIES instead of failing.
     */
    companion object {
        /** The category of that name, ignoring case; NO_CATEGORIES for an unknown one. */
        @JvmStatic
        fun from(name: String): MailItemTransactionCategory =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: NO_CATEGORIES
    }
}
