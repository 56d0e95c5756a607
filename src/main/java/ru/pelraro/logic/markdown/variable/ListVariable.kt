/*
 * Holds a list-of-strings variable; accept dispatches to the visitor's ListVariable overload.
 */
package ru.pelraro.logic.markdown.variable

class ListVariable(val value: List<String>) : Variable {
    override fun <T> accept(visitor: VariableVisitor<T>): T = visitor.visit(this)
}
