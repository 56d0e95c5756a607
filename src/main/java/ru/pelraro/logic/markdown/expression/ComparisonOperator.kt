package ru.pelraro.logic.markdown.expression

/**
 * Marks the tokens that compare two operands: ==, !=, >, <, >=, <= and ~.
 */
internal interface ComparisonOperator
