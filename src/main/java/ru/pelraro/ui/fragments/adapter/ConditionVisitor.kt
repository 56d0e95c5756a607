/*
 * Decides whether a markdown variable meets one condition, by the visitor pattern: each kind of
 * variable picks how the condition's text value is read, and the helpers number, regex and compare
 * parse that text again on each call. Ordering clauses and list sizes go through compare as Long
 * numbers, and MATCH goes through regex. Any text that cannot be read that way ends as
 * VariableFormatException instead of a false result.
 */
package ru.pelraro.ui.fragments.adapter

import ru.pelraro.logic.markdown.Condition
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.ListVariable
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.VariableFormatException
import ru.pelraro.logic.markdown.variable.VariableVisitor
import java.util.regex.PatternSyntaxException

/**
 * Tests a variable against the condition's value with the clause. Strings compare as text, and
 * as numbers for the ordering clauses; a boolean takes == and != only; a list compares its size,
 * and MATCH holds when any element matches. A value that does not fit throws
 * VariableFormatException.
 */
class ConditionVisitor(private val value: String, private val clause: Condition.Clause) : VariableVisitor<Boolean> {

    override fun visit(variable: StringVariable): Boolean = when (clause) {
        // Plain text equality: "007" is not EQUAL to "7" here, while GREATER_EQUAL reads both as 7
        // and holds.
        Condition.Clause.EQUAL -> variable.value == value
        Condition.Clause.NOT_EQUAL -> variable.value != value
        // A null value gives false before the pattern is built; matches needs the whole string to
        // fit, so pattern "ab" fails on "cab".
        Condition.Clause.MATCH -> variable.value != null && regex().matches(variable.value)
        else -> compare(number(variable.value))
    }

    override fun visit(variable: BooleanVariable): Boolean {
        // Only the exact lowercase words are read, so "True" or "1" throws before the clause is
        // even checked.
        val expected = when (value) {
            "true" -> true
            "false" -> false
            else -> throw VariableFormatException("Not a boolean: $value")
        }
        return when (clause) {
            Condition.Clause.EQUAL -> variable.value == expected
            Condition.Clause.NOT_EQUAL -> variable.value != expected
            else -> throw VariableFormatException("Clause $clause does not apply to a boolean")
        }
    }

    /**
     * Every clause but MATCH compares the list's size: with value "3", a three-element list holds
     * for EQUAL and LESS_EQUAL and fails for GREATER.
     */
    override fun visit(variable: ListVariable): Boolean = when (clause) {
        // Each element must match whole, and one match is enough; an empty list gives false.
        Condition.Clause.MATCH -> regex().let { regex -> variable.value.any { regex.matches(it) } }
        else -> compare(variable.value.size.toLong())
    }

    private fun compare(actual: Long): Boolean {
        val expected = number(value)
        // The when is an expression over the enum, so it must name every clause; MATCH gets here
        // only if a caller sends it, as the visits send it to regex instead.
        return when (clause) {
            Condition.Clause.EQUAL -> actual == expected
            Condition.Clause.NOT_EQUAL -> actual != expected
            Condition.Clause.GREATER -> actual > expected
            Condition.Clause.LESS -> actual < expected
            Condition.Clause.GREATER_EQUAL -> actual >= expected
            Condition.Clause.LESS_EQUAL -> actual <= expected
            Condition.Clause.MATCH -> throw VariableFormatException("MATCH is not a comparison")
        }
    }

    /**
     * Null, empty, "2.5" or a number past Long's range all throw; a leading minus sign is read.
     */
    private fun number(text: String?): Long = text?.toLongOrNull() ?: throw VariableFormatException("Not a number: $text")

    /**
     * A bad pattern such as "(" becomes VariableFormatException, so callers deal with one
     * exception type.
     */
    private fun regex(): Regex = try {
        value.toRegex()
    } catch (e: PatternSyntaxException) {
        throw VariableFormatException("Not a pattern: $value")
    }
}
