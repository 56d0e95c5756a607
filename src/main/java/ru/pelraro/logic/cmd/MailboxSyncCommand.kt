/*
 * The constructor looks up the HTTP transport, bundles every mailbox command it returns into one
 * ServerRequestCommand and queues that single request. When the queue runs it, onExecuteCommand
 * spots it by identity and fires the two change notifications; the command's own result is not set
 * here.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.server.ServerRequestCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.transport.HttpTransport
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.utils.Locator

/**
 * Refreshes the account's mailbox from the server: the transport's mailbox commands (folders with
 * their counters, the inbox's newest letters, marks made here, settings, contacts) run as one
 * authorized request, then the lists are told that the account's mail changed.
 */
class MailboxSyncCommand(private val context: Context, private val mailboxContext: MailboxContext) : MailboxCommand() {

    /**
     * Kept so onExecuteCommand can tell this request apart from any other command run through the
     * queue.
     */
    private val request: BaseMailCommand<*, *>

    init {
        val commands = Locator.locate(context, HttpTransport::class.java).getMailboxCommands(context, mailboxContext, true)
        request = ServerRequestCommand(context, mailboxContext, *commands.toTypedArray())
        addCommand(request)
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        // Identity check: the notifications follow this request whatever status it returned.
        if (command === request) {
            val dataManager = CommonDataManager.from(context)
            dataManager.notifyFolderRefreshed(MailBoxFolder.FOLDER_ID_INBOX)
            dataManager.notifyResourceChanged(MailMessage.getContentUri(mailboxContext.profile.login))
        }
        return result
    }
}
