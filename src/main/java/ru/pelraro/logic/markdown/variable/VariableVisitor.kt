/*
 * Each concrete Variable routes to its own overload here, so a new variable type needs a new
 * method.
 */
package ru.pelraro.logic.markdown.variable

interface VariableVisitor<T> {
    fun visit(variable: StringVariable): T

    fun visit(variable: BooleanVariable): T

    fun visit(variable: ListVariable): T
}
