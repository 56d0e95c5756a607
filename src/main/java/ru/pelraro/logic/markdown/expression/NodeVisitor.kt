/*
 * Computes a T from a tree by handling BinaryNode and LeafNode separately.
 */
package ru.pelraro.logic.markdown.expression

internal interface NodeVisitor<T> {
    fun visitBinary(node: BinaryNode): T

    fun visitLeaf(node: LeafNode): T
}
