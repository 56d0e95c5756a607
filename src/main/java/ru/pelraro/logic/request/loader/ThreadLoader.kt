/*
 * Builds the mixed content list for a folder from cached message headers, thread representations
 * for the current account and, when threading applies, meta threads. The three lists are copied
 * into ContentItemsCmd parameters together with the folder id and page size. The command then runs
 * against the ArbiterContext found through Locator. Counting uses the folder's message count, or
 * -1 when the folder is unknown.
 */
package ru.pelraro.logic.request.loader

import android.content.Context
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.data.cache.Column
import ru.pelraro.data.cache.Columns
import ru.pelraro.data.cache.Query
import ru.pelraro.data.cache.SelectQuery
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.ContentItemsCmd
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity
import ru.pelraro.utils.Locator

class ThreadLoader(private val context: Context,
                   private val dataManager: CommonDataManager,
                   private val topMessagesEnabled: Boolean) : ContainerLoader<Long, ContentItem<*>> {
    override fun countMessages(accessHolder: AccessHolder, containerId: Long): Int {
        return dataManager.getFolder(accessHolder, containerId)?.let { it.messagesCount } ?: -1
    }

    override fun loadFromCache(accessHolder: AccessHolder, containerId: Long, pageSize: Int): Command2<List<ContentItem<*>>> {
        val messages = loadMessages(containerId, pageSize)
        val threads = loadThreadRepresentations(containerId, pageSize)
        val metaThreads = loadMetaThreads(containerId)
        val status = ContentItemsCmd.Params(ArrayList(messages), ArrayList(threads),
                ArrayList(metaThreads), containerId, pageSize)
        // The command's execute result is returned directly, so ContentItemsCmd decides what goes
        // into the final list.
        return ContentItemsCmd(status).execute(Locator.locate(context, ArbiterContext::class.java))
    }

    private fun loadMetaThreads(containerId: Long): List<MetaThread> {
        val mailboxContext = dataManager.mailboxContext
        if (isThreadingEnabled(containerId, mailboxContext)) {
            // Every cached meta thread is returned; neither the container id nor the page size
            // narrows this list.
            return dataManager.cache.metaThreadsCache.all
        }
        return emptyList()
    }

    private fun loadMessages(containerId: Long, pageSize: Int): List<MailMessage> {
        return dataManager.cache.mailHeadersCache.getAll(containerId, pageSize)
    }

    private fun loadThreadRepresentations(containerId: Long, pageSize: Int): List<MailThreadRepresentation> {
        val mailboxContext = dataManager.mailboxContext
        val login = mailboxContext.profile.login

        // Filtered by folder and login, and capped at pageSize.
        return dataManager.cache
                .mailThreadsCache
                .select(SelectQuery.Builder().include(Columns.FOLDER, containerId).equal(Columns.ACCOUNT, login).limit(pageSize).build() as Query<Column<*, *>>)
    }

    /**
     * All three conditions must hold: the folder must be incoming, top messages must be enabled
     * for this loader, and the profile's thread preference must be on. Evaluation stops at the
     * first false condition.
     */
    fun isThreadingEnabled(containerId: Long, mailboxContext: MailboxContext) =
            MailBoxFolder.isIncoming(containerId) && topMessagesEnabled
                    && ThreadPreferenceActivity.isThreadsEnabled(context, mailboxContext.profile)
}
