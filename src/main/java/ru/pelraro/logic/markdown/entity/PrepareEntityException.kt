package ru.pelraro.logic.markdown.entity

/**
 * An entity of a markdown text whose value can't be had: no variable of its path.
 */
class PrepareEntityException(message: String) : Exception(message)
