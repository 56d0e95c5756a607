/*
 * Loads the messages of one thread for the current account from the headers cache, with the
 * container id used as the thread id. It also reports the thread's message count. Messages in five
 * fixed folders are left out of the cached page.
 */
package ru.pelraro.logic.request.loader

import ru.pelraro.data.cache.Column
import ru.pelraro.data.cache.Columns
import ru.pelraro.data.cache.Query
import ru.pelraro.data.cache.SelectQuery
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.ValueCommand

class ContainerMessageLoader(private val dataManager: CommonDataManager) : ContainerLoader<String, MailMessage> {
    override fun loadFromCache(accessHolder: AccessHolder,
                               containerId: String, pageSize: Int): Command2<List<MailMessage>> {
        // Only the current profile's login is matched, so rows from other accounts in the shared
        // cache are skipped.
        val mailboxContext = dataManager.mailboxContext
        val login = mailboxContext.profile.login

        // messages from these folders are left out
        val messages = dataManager.cache
                .mailHeadersCache
                .select(SelectQuery.Builder().equal(Columns.THREAD, containerId).equal(Columns.ACCOUNT, login)
                        .exclude(Columns.FOLDER, 500002L)
                        .exclude(Columns.FOLDER, 950L)
                        .exclude(Columns.FOLDER, 500001L)
                        .exclude(Columns.FOLDER, 500006L)
                        .exclude(Columns.FOLDER, 500009L)
                        .limit(pageSize).build() as Query<Column<*, *>>)
        return ValueCommand(messages)
    }

    override fun countMessages(accessHolder: AccessHolder, containerId: String): Int {
        // Returns -1 when getThread yields null; otherwise returns the thread's actual message
        // count.
        return dataManager.getThread(accessHolder, containerId)?.let { it.actualMessagesCount } ?: -1
    }
}
