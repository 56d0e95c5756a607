/*
 * Holds the sender and message id that a sync action refers to. The unsubscribe params are a data
 * class, so equality and hashing use both fields.
 */
package ru.pelraro.logic.content.sync

/** What a sync action is about: a letter and its sender. */
interface SyncParams {
    val sender: String
    val messageId: String
}

/** Unsubscribing from a sender, through one of its letters. */
data class UnsubscribeParams(override val sender: String, override val messageId: String) : SyncParams
