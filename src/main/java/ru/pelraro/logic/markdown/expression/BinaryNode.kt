/*
 * Inner node of the expression tree: an operator token with left and right operands, dispatched to
 * visitBinary. Equality compares both children and the token with their own equals. hashCode
 * combines the same three values, so equal nodes hash alike.
 */
package ru.pelraro.logic.markdown.expression

internal class BinaryNode(val left: Node, val right: Node, val token: Token) : Node {
    override fun <T> accept(visitor: NodeVisitor<T>): T {
        return visitor.visitBinary(this)
    }

    override fun toString(): String {
        // Shows only the operator, not the operands.
        return token.text
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BinaryNode) return false

        if (left != other.left) return false
        if (right != other.right) return false
        if (token != other.token) return false

        return true
    }

    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + token.hashCode()
        return result
    }
}
