/*
 * Chains resolvers in list order, so an earlier resolver shadows a later one for the same name; an
 * empty list resolves nothing.
 */
package ru.pelraro.logic.markdown.account

import ru.pelraro.logic.markdown.variable.Variable

/**
 * Asks each resolver in turn; the first variable found wins.
 */
class CompositeVariableResolver(private val resolvers: List<VariableResolver>) : VariableResolver {

    override fun resolveVariable(name: String?): Variable? {
        for (resolver in resolvers) {
            resolver.resolveVariable(name)?.let { return it }
        }
        return null
    }
}
