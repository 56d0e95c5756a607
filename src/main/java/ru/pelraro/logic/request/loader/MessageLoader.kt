/*
 * Folder-based loader. The count comes from the folder record, and the page comes straight from
 * the headers cache by folder id, with no account filter.
 */
package ru.pelraro.logic.request.loader

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.ValueCommand

class MessageLoader(private val dataManager: CommonDataManager) : ContainerLoader<Long, MailMessage> {
    override fun countMessages(accessHolder: AccessHolder, containerId: Long): Int {
        // -1 means that getFolder returned null for this id.
        return dataManager.getFolder(accessHolder, containerId)?.let { it.messagesCount } ?: -1
    }

    override fun loadFromCache(accessHolder: AccessHolder,
                               containerId: Long, pageSize: Int): Command2<List<MailMessage>> {
        val messages = dataManager.cache
                .mailHeadersCache.getAll(containerId, pageSize)
        // The cached headers are copied into a mutable list before being wrapped.
        return ValueCommand(messages.toMutableList())
    }
}
