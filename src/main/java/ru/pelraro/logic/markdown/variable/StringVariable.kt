/*
 * Holds a string variable whose value may be null; accept picks the StringVariable overload.
 */
package ru.pelraro.logic.markdown.variable

class StringVariable(val value: String?) : Variable {
    override fun <T> accept(visitor: VariableVisitor<T>): T = visitor.visit(this)
}
