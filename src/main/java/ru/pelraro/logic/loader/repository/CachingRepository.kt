/*
 * Local repositories backed by a loader. One reads a single kind of item from the loader's cache,
 * together with the container's count. The other reads a folder's mixed list through a database
 * command. Both let the accessor factory settle the page size from the loader's class, the id, the
 * limit and applyParams. Results reach the listener on the main thread, and a cancelled load never
 * reaches it.
 */
package ru.pelraro.logic.loader.repository

import ru.pelraro.data.cmd.database.LoadFolderMails
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.ContentResult
import ru.pelraro.logic.content.impl.AccessorFactory
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.loader.DataListener
import ru.pelraro.logic.request.loader.ContainerLoader
import ru.pelraro.logic.request.loader.ThreadLoader
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandContext

/**
 * Reads a container's items from the data manager's cache through its loader and gives them, with
 * how many the container holds, on the main thread.
 */
class CachingRepository<ID, T>(private val dataManager: CommonDataManager,
                               private val accessorFactory: AccessorFactory,
                               private val loader: ContainerLoader<ID, T>) : LocalRepository<ID, ContentResult<T>> {

    override fun load(accessHolder: AccessHolder, id: ID, applyParams: Boolean, limit: Int, listener: DataListener<ContentResult<T>>) {
        val pageSize = accessorFactory.limitOf(loader.javaClass, id, limit, applyParams)
        loader.loadFromCache(accessHolder, id, pageSize).observe(CommandContext.mainThread(), object : Command2.CommandCallback<List<T>> {
            // The count is asked for when the items arrive, on the main thread, so it reflects the
            // container at that moment rather than when the load began.
            override fun onDone(items: List<T>) = listener.onDataLoaded(ContentResult(items, loader.countMessages(accessHolder, id)))
            // A failed read is shown as an empty list that still carries the container's count, so
            // the screen always hears back.
            override fun onError(e: Exception) = onDone(emptyList())
            override fun onCancelled() {}
        })
    }
}

/**
 * The mixed list of a folder, read through the folder's references (those its list's check stored), so
 * letters stored otherwise (a thread's, by the thread screen) show only within their thread; meta threads
 * only where the loader threads the folder.
 */
class PagedCachingRepository(private val dataManager: CommonDataManager,
                             private val accessorFactory: AccessorFactory,
                             private val loader: ThreadLoader) : LocalRepository<Long, List<ContentItem<*>>> {

    override fun load(accessHolder: AccessHolder, id: Long, applyParams: Boolean, limit: Int, listener: DataListener<List<ContentItem<*>>>) {
        // Reading always starts at offset 0, so this gives the first page only.
        val params = LoadMailsParams(dataManager.mailboxContext, id, 0, accessorFactory.limitOf(loader.javaClass, id, limit, applyParams))
        val context = dataManager.applicationContext
        loadItems<ContentItem<*>>(context, LoadFolderMails(context, params, loader.isThreadingEnabled(id, dataManager.mailboxContext))) { listener.onDataLoaded(it) }
    }
}
