/*
 * Builds the command that loads the mails of one folder, keyed by a Long folder id, and decides on
 * each call whether that folder counts as incoming for the load. The decision combines the folder
 * id, the incomingOnly flag fixed at construction and the thread setting of the current profile.
 * That setting is read every time createCommand runs, so changing it affects the next command
 * built.
 */
package ru.pelraro.logic.loading.commands

import android.content.Context
import ru.pelraro.data.cmd.database.LoadFolderMails
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity

/**
 * When incomingOnly is false, isIncomingFolder returns false for every folder.
 */
class FolderMailsCommandFactory(private val context : Context,
                                private val incomingOnly : Boolean)
    : LoadCommandFactory<Long> {

    override fun onResult(params: LoadMailsParams<Long>, result: Any) {
        super.onResult(params, result)
    }

    override fun createCommand(params: LoadMailsParams<Long>): BaseMailCommand<*, *> {
        return LoadFolderMails(context, params, isIncomingFolder(params.containerId, params.mailboxContext))
    }

    override fun getMimeTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.meta_threads")
    }

    /**
     * True only if all three hold: MailBoxFolder reports the id as incoming, incomingOnly is set,
     * and threads are enabled for the profile of mailboxContext. Because && short-circuits, the
     * preference is read only when the first two checks pass.
     */
    private fun isIncomingFolder(folderId : Long, mailboxContext: MailboxContext) =
            MailBoxFolder.isIncoming(folderId) && incomingOnly && ThreadPreferenceActivity.isThreadsEnabled(context, mailboxContext.getProfile())
}
