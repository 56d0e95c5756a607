package ru.pelraro.data.transport.send

/**
 * Контейнер для блока цитирования.
 *
 * @param blockQuoute цепочка цитирования в виде json
 * @param htmlBlockQuouted htmlText для body блока цитирования
 */
internal data class BlockQuoteContainer(val blockQuoute: String?, val htmlBlockQuouted: String?)
