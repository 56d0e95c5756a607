/*
 * Pairs each item with a timestamp: the date for a letter, and last for a thread representation or
 * a meta thread. It then sorts the pairs newest first and cuts the list to the page size. For
 * example, with pageSize 2, a letter dated 30, a thread with last 50 and a meta thread with last
 * 10 give the thread, then the letter.
 */
package ru.pelraro.logic.cmd

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command

/**
 * Merges a folder's letters, thread representations and meta threads into one list, newest first,
 * of at most the page size (0: all of them).
 */
class ContentItemsCmd(params: Params) : BaseMailCommand<ContentItemsCmd.Params, List<ContentItem<*>>>(params) {

    override fun onExecute(selector: Command): List<ContentItem<*>> {
        val items = ArrayList<Pair<Long, ContentItem<*>>>()
        params.messages.mapTo(items) { it.date to it }
        params.threads.mapTo(items) { it.last to it }
        params.metaThreads.mapTo(items) { it.last to it }
        // The sort is stable, so items with equal times keep the order letters, threads, meta
        // threads.
        items.sortByDescending { it.first }
        // A page size of zero or less returns every item.
        return (if (params.pageSize > 0) items.take(params.pageSize) else items).map { it.second }
    }

    override fun selectCodeExecutor(selector: Command): CodeExecutor = selector.getSingleCommandExecutor("CACHE_IO")

    class Params(val messages: List<MailMessage>,
                 val threads: List<MailThreadRepresentation>,
                 val metaThreads: List<MetaThread>,
                 val containerId: Long,
                 val pageSize: Int)
}
