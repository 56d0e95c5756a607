/*
 * Reads a folder's first page straight from the database through commands that loadItems runs, and
 * delivers the result on the main thread. The typed repository picks its command by entity class
 * and adds the folder's count; the paged one gives a mixed list with no count. Both use the limit
 * as given, whatever applyParams says.
 */
package ru.pelraro.logic.loader.repository

import android.content.Context
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.LoadFolderMails
import ru.pelraro.data.cmd.database.LoadMails
import ru.pelraro.data.cmd.database.LoadThreadRepresentations
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.ContentResult
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.loader.DataListener
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.utils.Locator

/**
 * Reads the first items of a folder of the current account from the database: its letters, or its
 * threads for MailThreadRepresentation; with how many letters the folder holds.
 */
class DatabaseRepository<T>(private val context: Context,
                            private val dataManager: CommonDataManager,
                            private val entityClass: Class<T>) : LocalRepository<Long, ContentResult<T>> {

    override fun load(accessHolder: AccessHolder, id: Long, applyParams: Boolean, limit: Int, listener: DataListener<ContentResult<T>>) {
        val params = LoadMailsParams(dataManager.mailboxContext, id, 0, limit)
        // Any class other than MailThreadRepresentation loads letters, so T must match the items
        // of the chosen command for the cast in loadItems to hold.
        val command = if (entityClass == MailThreadRepresentation::class.java) LoadThreadRepresentations(context, params) else LoadMails(context, params)
        // The count belongs to the stored folder and does not depend on the page. A folder of 240
        // letters read with limit 50 gives 50 items and a count of 240; a folder that is not
        // stored gives -1.
        val count = dataManager.getFolder(accessHolder, id)?.messagesCount ?: -1
        loadItems<T>(context, command) { listener.onDataLoaded(ContentResult(it, count)) }
    }
}

/** Reads the first items of a folder's mixed list from the database, meta threads only in the inbox. */
class PagedRepository(private val context: Context,
                      private val dataManager: CommonDataManager) : LocalRepository<Long, List<ContentItem<*>>> {

    override fun load(accessHolder: AccessHolder, id: Long, applyParams: Boolean, limit: Int, listener: DataListener<List<ContentItem<*>>>) {
        val params = LoadMailsParams(dataManager.mailboxContext, id, 0, limit)
        loadItems<ContentItem<*>>(context, LoadFolderMails(context, params, MailBoxFolder.isIncoming(id))) { listener.onDataLoaded(it) }
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <T> loadItems(context: Context, command: BaseMailCommand<*, out AsyncDbHandler.CommonResponse<*, *>>, onLoaded: (List<T>) -> Unit) {
    command.execute(Locator.locate(context, ArbiterContext::class.java)).observe(CommandContext.mainThread(), object : Command2.CommandCallback<AsyncDbHandler.CommonResponse<*, *>> {
        // An error answer or an exception gives an empty list, so the caller always hears back
        // unless the command is cancelled, which calls nothing. The cast trusts the command to
        // hold items of type T.
        override fun onDone(response: AsyncDbHandler.CommonResponse<*, *>) = onLoaded(if (response.hasError()) emptyList() else response.data as List<T>)
        override fun onError(e: Exception) = onLoaded(emptyList())
        override fun onCancelled() {}
    })
}
