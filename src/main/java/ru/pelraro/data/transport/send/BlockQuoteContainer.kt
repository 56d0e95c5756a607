package ru.pelraro.data.transport.send

/**
 * Контейнер для блока цитирования.
 *
 * @param blockQuote цепочка цитирования в виде json
 * @param htmlBlockQuote htmlText для body блока цитирования
 */
internal data class BlockQuoteContainer(val blockQuote: String?, val htmlBlockQuote: String?)
