/*
 * Three plain values carrying no data; nothing here acts on them.
 */
package ru.pelraro.logic.cmd.sendmessage

/** What is done with a letter: sent now, saved as a draft, or sent at its send date. */
enum class SendMessageReason {
    NEW_MAIL,
    DRAFT,
    SCHEDULE
}
