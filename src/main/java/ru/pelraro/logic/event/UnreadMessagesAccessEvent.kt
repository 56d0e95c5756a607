/*
 * Checks access by asking for the inbox's unread count and discarding the number, so any
 * AccessibilityException means no access. The answer goes to the owner's listener, and then the
 * event completes.
 */
package ru.pelraro.logic.event

import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.BaseAccessEvent

/** Tells its owner whether the unread letters of the current account's inbox can be read. */
class UnreadMessagesAccessEvent(owner: UnreadAccessListener) :
        BaseAccessEvent<UnreadMessagesAccessEvent.UnreadAccessListener, UnreadMessagesAccessEvent.UnreadAccessListener>(owner) {

    override fun access(holder: AccessHolder) {
        val accessible = try {
            // Only AccessibilityException is caught, so any other exception from the count leaves
            // the owner without an answer.
            getDataManagerOrThrow().getUnreadCount(holder, MailBoxFolder.FOLDER_ID_INBOX)
            true
        } catch (e: AccessibilityException) {
            false
        }
        handle { it.onUnreadAccessChanged(accessible) }
        onEventComplete()
    }

    override fun getCallHandler(owner: UnreadAccessListener) = owner

    interface UnreadAccessListener {
        fun onUnreadAccessChanged(accessible: Boolean)
    }
}
