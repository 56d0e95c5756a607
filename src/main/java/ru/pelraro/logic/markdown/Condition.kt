/*
 * Holds one comparison of a variable path with a value, and maps an operator's text to its clause.
 */
package ru.pelraro.logic.markdown

import ru.pelraro.logic.markdown.variable.VariableFormatException

/**
 * A test of the variable at a path against a value, e.g. "/folders/current_folder" EQUAL "0".
 */
class Condition(val variable: String, val clause: Clause, val value: String) {

    /**
     * Each clause carries the operator text that an expression writes for it.
     */
    enum class Clause(val text: String) {
        EQUAL("=="),
        NOT_EQUAL("!="),
        GREATER(">"),
        LESS("<"),
        GREATER_EQUAL(">="),
        LESS_EQUAL("<="),
        MATCH("match")
    }

    companion object {
        @JvmStatic
        fun mapClause(text: String): Clause = Clause.values().firstOrNull { it.text == text }
                ?: throw VariableFormatException("Unknown clause $text")
    }
}
