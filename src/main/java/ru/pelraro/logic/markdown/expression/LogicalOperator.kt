package ru.pelraro.logic.markdown.expression

/**
 * Marks the tokens that join two expressions: && and ||.
 */
internal interface LogicalOperator
