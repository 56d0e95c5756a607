/*
 * Eleven plain values carrying no data of their own; what each one changes about sending is
 * decided where they are read.
 */
package ru.pelraro.logic.cmd.sendmessage

/** What a letter to send is: a new one, an answer to a letter, a forward or redirect of it, or a draft. */
enum class SendMessageType {
    NEW_MAIL,
    NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
    REPLY,
    REPLY_ALL,
    SMART_REPLY,
    STAGE_SMART_REPLY,
    SMART_REPLY_CHOICE,
    STAGE_SMART_REPLY_CHOICE,
    FORWARD,
    REDIRECT,
    DRAFT
}
