/*
 * Lets a NodeVisitor walk an expression tree without type checks.
 */
package ru.pelraro.logic.markdown.expression

/**
 * A node of a parsed expression tree: a comparison or logical operator, or a literal.
 */
internal interface Node {
    fun <T> accept(visitor: NodeVisitor<T>): T
}
