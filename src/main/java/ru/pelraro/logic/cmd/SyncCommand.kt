/*
 * CheckNewBase does the request and the storing; this class only tells it how to read the server's
 * data, either a threads result or a plain list of entities. The listsEntities flag is passed on
 * unchanged.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.server.parser.MailThreadsParser
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.mailbox.cmd.BaseMailCommand

/**
 * Brings a page of a mail list into the app's database: the server answers a list of letters or
 * threads, or a mixed list (letters, threads and meta threads); the check finds the entities it
 * stored.
 */
open class SyncCommand<ID, S, T>(context: Context, loadParams: LoadMailsParams<ID>, request: BaseMailCommand<*, *>,
                                  listsEntities: Boolean = true)
    : CheckNewBase<ID, S, T>(context, loadParams, request, listsEntities) {

    @Suppress("UNCHECKED_CAST")
    override fun entitiesOf(data: S): List<ContentItem<*>> =
            if (data is MailThreadsParser.ThreadsResult) data.items else data as List<ContentItem<*>>

    @Suppress("UNCHECKED_CAST")
    override fun foundOf(data: S, entities: List<ContentItem<*>>): List<T> = entities as List<T>
}
