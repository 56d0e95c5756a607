/*
 * Remembers the id of the message that arrived by push, under one fixed key in an in-memory store,
 * so that a later check can tell whether a given id is that message.
 */
package ru.pelraro.logic.plates

import android.text.TextUtils

class MessageFromPushStorage(private val inMemoryStorage: InMemoryStorage) {

    private companion object {
        private const val KEY_MESSAGE_FROM_PUSH = "message_from_push"
    }

    fun saveMessageId(messageId: String) {
        inMemoryStorage.put(KEY_MESSAGE_FROM_PUSH, messageId)
    }

    fun clearMessageId() {
        // Clearing writes an empty value instead of removing the key.
        inMemoryStorage.put(KEY_MESSAGE_FROM_PUSH, "")
    }

    fun isSameMessage(messageId: String) = TextUtils.equals(inMemoryStorage.get(KEY_MESSAGE_FROM_PUSH), messageId)
}
