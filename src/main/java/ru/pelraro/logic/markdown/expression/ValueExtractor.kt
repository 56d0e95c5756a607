/*
 * Visitor that reads an operand's raw token text, such as a variable name without ${} or a string
 * without quotes. A BinaryNode has no single value, so visiting one throws IllegalStateException.
 */
package ru.pelraro.logic.markdown.expression

internal class ValueExtractor : NodeVisitor<String> {
    override fun visitBinary(node: BinaryNode): String {
        return extractValue(node)
    }

    override fun visitLeaf(node: LeafNode): String {
        return extractValue(node)
    }

    private fun extractValue(node: BinaryNode): String {
        error("wrong call")
    }

    private fun extractValue(node: LeafNode): String {
        return node.token.text
    }
}
