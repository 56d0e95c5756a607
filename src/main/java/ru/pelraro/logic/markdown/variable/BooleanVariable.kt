/*
 * Holds a true/false variable; accept dispatches to the visitor's BooleanVariable overload.
 */
package ru.pelraro.logic.markdown.variable

class BooleanVariable(val value: Boolean) : Variable {
    override fun <T> accept(visitor: VariableVisitor<T>): T = visitor.visit(this)
}
