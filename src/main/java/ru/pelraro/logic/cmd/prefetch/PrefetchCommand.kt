/*
 * The constructor queues one SyncCommand per folder, and onExecuteCommand grows the queue as
 * results come back. An OK folder page leads to SelectBodiless over its ten newest letters. Each
 * letter SelectBodiless returns leads to a server fetch of its body, and each OK reply carrying
 * MailMessageContent leads to StoreBody. Only folder pages set the result, so the body steps never
 * change it.
 */
package ru.pelraro.logic.cmd.prefetch

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.transport.HttpTransport
import ru.pelraro.logic.cmd.CheckNewBase
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncCommand
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity
import ru.pelraro.utils.Locator

/**
 * Makes the newest mail of folders readable offline: brings each folder's first page of letters
 * (every letter of its threads when the account shows threads, stored but not listed in the folder,
 * whose list keeps its threads) into the app's database, then the bodies of its newest letters whose
 * body is not stored yet. The result is the status of the last folder's page.
 */
open class PrefetchCommand(private val context: Context,
                           private val mailboxContext: MailboxContext,
                           folderIds: List<Long>,
                           private val requestInitiator: RequestInitiator) : MailboxCommand() {

    /**
     * Looked up once and shared by the folder pages and the body fetches.
     */
    private val transport = Locator.locate(context, HttpTransport::class.java)

    init {
        val threads = ThreadPreferenceActivity.isThreadsEnabled(context, mailboxContext.profile)
        for (folderId in folderIds) {
            val params = LoadMailsParams(mailboxContext, folderId, 0, PAGE_SIZE)
            val request = transport.getMessagesStatusCommand(context, params, requestInitiator)
            // With threads shown, the sync is told not to list what it stores, so the folder's
            // list keeps its threads.
            addCommand(SyncCommand<Long, Any, ContentItem<*>>(context, params, request, !threads))
        }
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        if (command is SyncCommand<*, *, *>) {
            // Each folder page overwrites the result, so with several folders the last page run
            // decides it.
            setResult(result)
            if (NetworkCommand.statusOK(result)) {
                val found = ((result as CommandStatus<*>).data as CheckNewBase.ResultCheckNewHolder<*, *>).getItems()
                // Threads and other items are dropped before sorting. Example: a page with 25
                // letters keeps the 10 with the latest dates; a page with 4 letters keeps all 4.
                addCommand(SelectBodiless(found.filterIsInstance<MailMessage>().sortedByDescending { it.date }.take(BODIES)))
            }
        } else if (command is SelectBodiless && DatabaseCommand.isSuccessful(result as CommonResponse<*, *>?)) {
            @Suppress("UNCHECKED_CAST")
            for (message in (result as CommonResponse<*, *>).data as List<MailMessage>) {
                addCommand(transport.getMailMessageCommand(context, mailboxContext, message.id, requestInitiator))
            }
        } else if (NetworkCommand.statusOK(result) && (result as CommandStatus<*>).data is MailMessageContent) {
            addCommand(StoreBody(result.data as MailMessageContent))
        }
        return result
    }

    /** Of the letters, those whose body the database has not. */
    private inner class SelectBodiless(messages: List<MailMessage>)
        : DatabaseCommand<List<MailMessage>, MailMessageContent, Any>(context, MailMessageContent::class.java, messages) {
        override fun request(dao: Dao<MailMessageContent, Any>): CommonResponse<MailMessageContent, Any> =
                CommonResponse(params.filter {
                    // One count query per letter, at most BODIES of them; a letter is kept only
                    // when no content row has its id for its account. Example: of 10 letters, 4
                    // with stored bodies, 6 are returned.
                    dao.queryBuilder().where().eq("_id", SelectArg(it.id)).and().eq("account", SelectArg(it.accountName)).countOf() == 0L
                })
    }

    private inner class StoreBody(content: MailMessageContent)
        : DatabaseCommand<MailMessageContent, MailMessageContent, Any>(context, MailMessageContent::class.java, content) {
        override fun request(dao: Dao<MailMessageContent, Any>): CommonResponse<MailMessageContent, Any> =
                CommonResponse(dao.create(params))
    }

    companion object {
        private const val PAGE_SIZE = 60
        private const val BODIES = 10
    }
}
