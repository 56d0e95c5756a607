package ru.pelraro.logic.markdown

/** A test of a variable, found by its path, against a value. */
class Condition(val variable: String, val clause: Clause, val value: String) {

    enum class Clause(val token: String) {
        EQUAL("==")
    }

    companion object {
        /** The clause of an operator token such as "=="; IllegalArgumentException for an unknown one. */
        @JvmStatic
        fun mapClause(token: String): Clause =
            Clause.values().firstOrNull { it.token == token } ?: throw IllegalArgumentException(token)
    }
}
