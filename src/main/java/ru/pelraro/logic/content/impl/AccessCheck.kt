/*
 * Checks in one pass that a mailbox context exists and belongs to a stored account, then that
 * every queued folder can be reached. Callers queue folder ids with checkFolder and then call
 * checkAll. checkAll throws AccessibilityException at the first check that fails.
 */
package ru.pelraro.logic.content.impl

import android.content.Context
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailboxContext

/**
 * Checks an access to a mailbox: the mailbox's account must be one of the app's accounts, and each
 * folder queued with checkFolder must be open (not restricted, or its password entered).
 */
class AccessCheck(private val context: Context,
                  private val mailboxContext: MailboxContext?,
                  private val dataManager: DataManager,
                  private val folderResolver: FolderResolver) {

    private val folders = ArrayList<Long>()

    fun checkFolder(folderId: Long) {
        folders.add(folderId)
    }

    @Throws(AccessibilityException::class)
    fun checkAll() {
        val mailbox = mailboxContext
        val login = mailbox?.profile?.login
        // A null context fails here too, and the message then names a null login.
        if (mailbox == null || dataManager.mailboxProfiles.none { it.login == login }) {
            throw AccessibilityException("No account $login")
        }
        for (folderId in folders) {
            val folder = folderResolver.resolveFolder(folderId)
            // A folder the resolver can't find passes, and so does an unrestricted one; only a
            // restricted folder with no entered login params throws.
            if (folder != null && folder.isAccessRestricted && mailbox.getFolderLoginParams(folderId) == null) {
                throw AccessibilityException("Folder $folderId of $login is locked")
            }
        }
    }

    interface FolderResolver {
        fun resolveFolder(folderId: Long): MailBoxFolder?
    }
}
