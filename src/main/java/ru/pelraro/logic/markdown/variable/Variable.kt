/*
 * Double dispatch: accept calls the visitor overload for the concrete variable type.
 */
package ru.pelraro.logic.markdown.variable

/**
 * A value that a condition compares against; resolved by path from the account or the screen.
 */
interface Variable {
    fun <T> accept(visitor: VariableVisitor<T>): T
}
