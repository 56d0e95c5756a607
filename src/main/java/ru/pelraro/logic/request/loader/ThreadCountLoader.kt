/*
 * Loads a folder's thread representations for the current account and estimates how many list
 * items the folder has. The estimate is the number of cached threads. It is raised by ten when
 * those threads hold fewer messages in total than the folder reports.
 */
package ru.pelraro.logic.request.loader

import ru.pelraro.data.cache.Column
import ru.pelraro.data.cache.Columns
import ru.pelraro.data.cache.Query
import ru.pelraro.data.cache.SelectQuery
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.ValueCommand

class ThreadCountLoader(private val dataManager: CommonDataManager) : ContainerLoader<Long, MailThreadRepresentation> {

    override fun countMessages(accessHolder: AccessHolder, containerId: Long): Int {
        val allRepresentations: List<MailThreadRepresentation>
        val folder = dataManager.cache.foldersCache.getById(containerId) as MailBoxFolder?
        if (folder != null) {
            val folderCount = folder.messagesCount
            allRepresentations = try {
                // Page size 0 is passed here. Any exception, including a failed cast, falls back
                // to an empty list.
                loadFromCache(accessHolder, containerId, 0).get() as List<MailThreadRepresentation>
            } catch (e: Exception) {
                emptyList()
            }
            // Example: 12 cached threads holding 40 messages in a folder of 50 give 22. If they
            // held 50 messages, the result would be 12.
            return if (allRepresentations.sumMessagesCount() < folderCount) allRepresentations.size + 10 else allRepresentations.size
        } else {
            // -1 means the folder is not in the folders cache.
            return -1
        }
    }

    override fun loadFromCache(accessHolder: AccessHolder,
                               containerId: Long, pageSize: Int): Command2<List<MailThreadRepresentation>> {
        val mailboxContext = dataManager.mailboxContext
        val login = mailboxContext.profile.login
        val list = dataManager.cache.mailThreadsCache.select(SelectQuery.Builder(Columns.FOLDER, containerId)
                .equal(Columns.ACCOUNT, login).limit(pageSize).build() as Query<Column<*, *>>)
        return ValueCommand(list)
    }

    private fun List<MailThreadRepresentation>.sumMessagesCount(): Int {
        var sum = 0
        for (representation in this) {
            sum += representation.messagesCount
        }
        return sum
    }

}
