package ru.pelraro.logic.markdown.expression

/**
 * Marks the tokens that stand as operands: variables, strings, numbers and booleans.
 */
internal interface LiteralToken
