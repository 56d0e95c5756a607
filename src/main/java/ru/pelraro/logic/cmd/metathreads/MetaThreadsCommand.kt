/*
 * By default it loads the inbox's first page of 60 items through the transport's batch status
 * command as a background request; CheckNewBase runs it and stores what entitiesOf returns.
 */
package ru.pelraro.logic.cmd.metathreads

import android.content.Context
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.cmd.server.parser.MailThreadsParser
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.data.transport.HttpTransport
import ru.pelraro.logic.cmd.CheckNewBase
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.utils.Locator

/**
 * Brings the meta threads of the account's inbox (the folders it shows as one item each, with their
 * new letters) from the inbox's mixed list into the app's database.
 */
class MetaThreadsCommand(context: Context, mailboxContext: MailboxContext, params: LoadMailsParams<Long> = inbox(mailboxContext))
    : CheckNewBase<Long, MailThreadsParser.ThreadsResult, MetaThread>(context, params,
        Locator.locate(context, HttpTransport::class.java).getBatchStatusCommand(context, params, RequestInitiator.BACKGROUND)) {

    /**
     * Only the result's meta threads are stored and reported; its letters and threads are left
     * out.
     */
    override fun entitiesOf(data: MailThreadsParser.ThreadsResult): List<ContentItem<*>> = data.metaThreads

    override fun foundOf(data: MailThreadsParser.ThreadsResult, entities: List<ContentItem<*>>): List<MetaThread> = data.metaThreads

    companion object {
        private const val PAGE_SIZE = 60

        /**
         * The inbox's first page of PAGE_SIZE (60) items, the page size the other syncs here also
         * use.
         */
        private fun inbox(mailboxContext: MailboxContext) = LoadMailsParams(mailboxContext, MailBoxFolder.FOLDER_ID_INBOX, 0, PAGE_SIZE)
    }
}
