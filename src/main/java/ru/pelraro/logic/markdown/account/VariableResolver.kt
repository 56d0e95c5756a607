/*
 * Shared contract of every variable source, letting CompositeVariableResolver chain them and
 * MarkdownCompiler query them.
 */
package ru.pelraro.logic.markdown.account

import ru.pelraro.logic.markdown.variable.Variable

/**
 * Finds the variable that a condition names, or null when this resolver does not know the name.
 */
interface VariableResolver {
    fun resolveVariable(name: String?): Variable?
}
