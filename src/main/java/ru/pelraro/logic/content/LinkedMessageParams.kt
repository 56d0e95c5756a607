package ru.pelraro.logic.content

/** The letter that a reply or forward is made from, as its quote shows it. */
data class LinkedMessageParams(
    val fromFull: String?,
    val from: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val subject: String?,
    val messageId: String?,
    val bodyHtml: String?,
    val bodyPlain: String?,
    val date: Long,
    val hasInlineAttaches: Boolean
)
