/*
 * Walks a parsed tree and reduces it to a Boolean, sending each comparison to the
 * ConditionResolver and combining the results with && and ||.
 */
package ru.pelraro.logic.markdown.expression

import ru.pelraro.logic.markdown.variable.VariableFormatException

internal class BooleanEvaluator(private val conditionResolver: ExpressionEvaluator.ConditionResolver) : NodeVisitor<Boolean> {
    override fun visitBinary(node: BinaryNode): Boolean {
        return evaluateBinary(node)
    }

    override fun visitLeaf(node: LeafNode): Boolean {
        return evaluateLeaf(node)
    }

    private fun evaluateLeaf(node: LeafNode): Boolean {
        // A bare operand counts as true when its token text is non-empty, so an empty quoted
        // string '' gives false.
        return node.token.text.isNotEmpty()
    }

    private fun evaluateBinary(node: BinaryNode): Boolean {
        return when (val token = node.token) {
            is ComparisonOperator -> {
                // A comparison must sit directly on two operands. 1 == 2 == 3 parses as (1 == 2)
                // == 3, whose left side is a BinaryNode, so it throws.
                if (node.left !is LeafNode || node.right !is LeafNode) {
                    throw VariableFormatException("nodes must be terminal in clauses ${node.token}")
                }
                val v1: String = node.left.accept(ValueExtractor())
                val v2: String = node.right.accept(ValueExtractor())
                // The operator's text is passed on, not its class, so ~ arrives as match.
                conditionResolver.check(v1, node.token.text, v2)
            }
            is Token.OrToken -> {
                // || and && short-circuit, so the right subtree is skipped once the left one
                // decides the result.
                node.left.accept(this) || node.right.accept(this)
            }
            is Token.AndToken -> {
                node.left.accept(this) && node.right.accept(this)
            }
            else -> throw VariableFormatException("wrong type ${node.token}")
        }
    }
}
