package ru.pelraro.logic.markdown.variable

/**
 * An expression or a condition value that does not fit the grammar or the variable's type.
 */
class VariableFormatException(message: String) : Exception(message)
