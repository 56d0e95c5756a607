/*
 * Evaluates a parsed tree with a fresh BooleanEvaluator on each call and hands each
 * operand-to-operand comparison to the injected ConditionResolver.
 */
package ru.pelraro.logic.markdown.expression

internal class ExpressionEvaluator(private val conditionResolver: ConditionResolver) {
    fun evaluate(rootNode: Node): Boolean {
        val visitor = BooleanEvaluator(conditionResolver)
        return rootNode.accept(visitor)
    }

    interface ConditionResolver {
        fun check(v1: String, clause: String, v2: String): Boolean
    }
}
