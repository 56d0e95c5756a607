package ru.pelraro.logic.markdown

/**
 * A text that is not well-formed markdown: an entity or an emphasis left open.
 */
class ParseException(message: String) : Exception(message)
