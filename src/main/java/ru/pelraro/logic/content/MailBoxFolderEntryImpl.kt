/*
 * Answers the folder-list interface from values fixed at construction; name may be null, and
 * isSubFolder and messagesCount are exposed as plain properties beside the interface's getters.
 */
package ru.pelraro.logic.content

/** A folder of the folder list, taken from the account's folder as it was read. */
class MailBoxFolderEntryImpl(private val id: Long,
                             private val name: String?,
                             val isSubFolder: Boolean,
                             val messagesCount: Int,
                             private val accessRestricted: Boolean,
                             private val unreadCount: Int) : MailBoxFolderEntry {

    override fun getId() = id

    override fun getName() = name

    override fun getUnreadCount() = unreadCount

    override fun isAccessRestricted() = accessRestricted
}
