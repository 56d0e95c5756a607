/*
 * Terminal node of the expression tree, holding one literal token and dispatched to visitLeaf.
 * equals, hashCode and toString all depend only on that token.
 */
package ru.pelraro.logic.markdown.expression

internal class LeafNode(val token: Token) : Node {
    override fun <T> accept(visitor: NodeVisitor<T>): T {
        return visitor.visitLeaf(this)
    }

    override fun toString(): String {
        return token.text
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LeafNode) return false

        if (token != other.token) return false

        return true
    }

    override fun hashCode(): Int {
        return token.hashCode()
    }
}
