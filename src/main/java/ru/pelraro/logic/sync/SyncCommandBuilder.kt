/*
 * A fluent builder obtained through from(), which takes the application context and the located
 * HTTP transport. The initiator starts as STANDARD, and setRequestInitiator changes it for every
 * command built afterwards. Each create method wraps a transport or batch status request in a
 * SyncCommand that also carries the load parameters. The search command overrides what it reports
 * as found, and buildPrefetchCommand makes a PrefetchCommand for the given folders.
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.data.transport.HttpTransport
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncCommand
import ru.pelraro.logic.cmd.prefetch.PrefetchCommand
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.util.ScreenInfo
import ru.pelraro.utils.Locator

/**
 * Builds the commands that bring pages of mail lists from the server into the app's database,
 * through the app's HTTP transport, on behalf of their initiator (the user on screen until set).
 */
class SyncCommandBuilder private constructor(private val context: Context, private val transport: HttpTransport) {

    /**
     * Shared by every command this instance builds later, so a builder once set to BACKGROUND
     * stays so.
     */
    private var requestInitiator = RequestInitiator.STANDARD

    fun setRequestInitiator(requestInitiator: RequestInitiator): SyncCommandBuilder {
        this.requestInitiator = requestInitiator
        // Returning this lets the call chain straight into a build method.
        return this
    }

    /** A page of a folder's letters (every letter of its threads when the account shows threads). */
    fun createSyncMessagesCommand(params: LoadMailsParams<Long>): SyncCommand<Long, Any, ContentItem<*>> =
            SyncCommand(context, params, transport.getMessagesStatusCommand(context, params, requestInitiator))

    /** A page of a folder's threads. */
    fun createSyncThreadsCommand(params: LoadMailsParams<Long>): SyncCommand<Long, Any, ContentItem<*>> =
            SyncCommand(context, params, transport.getThreadStatusCommand(context, params, requestInitiator))

    /** A page of a folder's mixed list: letters, threads and, in the inbox, meta threads. */
    fun createSyncSmartCommand(params: LoadMailsParams<Long>): SyncCommand<Long, Any, ContentItem<*>> =
            SyncCommand(context, params, transport.getBatchStatusCommand(context, params, requestInitiator))

    /** A page of the letters of a thread, the thread being the container of the new API's status request. */
    fun createSyncThreadMessagesCommand(params: LoadMailsParams<String>): SyncCommand<String, Any, ContentItem<*>> {
        // One container, the thread's id with the page's offset and limit, so the batch request
        // covers only this thread.
        val container = BatchSmartStatusCommand.Params.ContainerParams(params.containerId, params.offset, params.limit)
        return SyncCommand(context, params, BatchSmartStatusCommand(context,
                BatchSmartStatusCommand.Params(params, listOf(container), ScreenInfo.from(context).avatarSize, requestInitiator)))
    }

    /** A page of the letters the server finds; the check finds the search, which the server told its count. */
    fun createSyncSearchCommand(params: LoadMailsParams<MailboxSearch>): SyncCommand<MailboxSearch, Any, MailboxSearch> {
        // The range runs from offset to offset + limit, so offset 20 with limit 20 asks for items
        // 20 to 40; the two zeros are passed as they stand.
        val request = transport.getSearchCommand(context, params.mailboxContext, params.offset, params.offset + params.limit, 0, 0, params.containerId)
        return object : SyncCommand<MailboxSearch, Any, MailboxSearch>(context, params, request) {
            // The found list is always the one search, whatever data and entities came back.
            override fun foundOf(data: Any, entities: List<ContentItem<*>>) = listOf(params.containerId)
        }
    }

    /** The newest letters of the folders with their bodies. */
    fun buildPrefetchCommand(mailboxContext: MailboxContext, folderIds: List<Long>) =
            PrefetchCommand(context, mailboxContext, folderIds, requestInitiator)

    companion object {
        @JvmStatic
        fun from(context: Context) = SyncCommandBuilder(context.applicationContext, Locator.locate(context, HttpTransport::class.java))
    }
}
