/*
 * Drives one container's list. start registers a resource observer for the data source's access
 * keys, shows the stored page and asks the server for the first limit items. While started,
 * changes under those keys rerun loadLocal. show counts the items, decides whether more exist and
 * reports to the listener. loadMore fetches the next page from the server. Every data source call
 * goes through access, which turns an AccessibilityException into an error and the refused flag.
 * cancel silences all callbacks by clearing started.
 */
package ru.pelraro.logic.usecase

import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.ContentErrorInfo
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.RefreshResult
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.loader.DataListener
import ru.pelraro.logic.loader.DataSource2

/**
 * The list of a container read through its data source, a page at a time: the stored items show
 * first (unless showLocalFirst is off), then the server's first page is brought and the list is
 * read again whenever the stored mail of its kind changes. Once the last item shows and more are
 * available, the next page is brought. Everything runs on the main thread.
 */
class MailItemsUseCaseImpl<ID, R>(private val dataManager: CommonDataManager,
                                  private val accessHolder: AccessHolder,
                                  private val dataSource: DataSource2<ID, R>,
                                  private val id: ID,
                                  private val pageSize: Int,
                                  private val sizeOf: (R) -> Int,
                                  private val countOf: (R) -> Int,
                                  private val showLocalFirst: Boolean = true) : MailItemsUseCase<ID, R> {

    private var listener: MailItemsUseCase.Listener<R>? = null
    private var started = false
    /**
     * How many items local reads and refreshes ask for; it grows by a page per loadMore and falls
     * back to one page when the list is taken up again.
     */
    private var limit = pageSize
    /**
     * Items in the last data shown, used as the next page's offset.
     */
    private var loaded = 0
    private var moreAvailable = false
    private var loadingMore = false
    private var login: String? = null
    /**
     * Set when access was denied, so that the next setListener retries.
     */
    private var refused = false
    private val changes = Runnable {
        if (started) {
            listener?.onDataChanged()
            // A change rereads with the current limit, so pages brought by loadMore stay on
            // screen.
            loadLocal(true)
        }
    }

    override fun setListener(listener: MailItemsUseCase.Listener<R>) {
        this.listener = listener
        // a screen that takes the list up again after the account changed gets the new account's list,
        // and after its access was refused (a locked folder since opened) the list
        if (started && (refused || login != dataManager.login)) {
            refused = false
            login = dataManager.login
            limit = pageSize
            if (showLocalFirst) loadLocal(true)
            refresh(RequestInitiator.STANDARD)
        }
    }

    override fun start() {
        // A second start while started does nothing, so the observer is not registered twice.
        if (!started) {
            started = true
            login = dataManager.login
            dataManager.addResourceObserver(dataSource.getAccessKeys(), changes)
            if (showLocalFirst) loadLocal(true)
            refresh(RequestInitiator.STANDARD)
        }
    }

    override fun reload() {
        refresh(RequestInitiator.MANUAL)
    }

    override fun loadMore(lastVisibleItemPosition: Int) {
        // Goes on only when the last loaded item is on screen: with 40 loaded, position 38 is
        // ignored and 39 proceeds.
        if (!started || loadingMore || !moreAvailable || lastVisibleItemPosition < loaded - 1) {
            return
        }
        loadingMore = true
        val offset = loaded
        // With 40 loaded and a page size of 20, the offset is 40 and the limit becomes 60 for
        // later reads.
        limit = loaded + pageSize
        access {
            dataSource.loadPagedFromServer(accessHolder, id, RequestInitiator.STANDARD, offset, pageSize, callback { succeeded ->
                // a page that came is read again once its strategy tells of the change
                loadingMore = false
                // After a failure the next loadMore asks for the same offset, since loaded did not
                // move.
                if (!succeeded) listener?.onError(ContentErrorInfo(IllegalStateException("No page from $offset")))
            })
        }
    }

    override fun cancel() {
        // Clearing started mutes pending callbacks and observer runs; the loads already running
        // are not stopped.
        started = false
        loadingMore = false
        dataManager.removeResourceObserver(changes)
    }

    private fun refresh(initiator: RequestInitiator) {
        listener?.onRefreshing(true)
        access {
            // The server is asked for limit items from the start, so a refresh after two shown
            // loadMore pages brings three pages.
            dataSource.loadFromServer(accessHolder, id, initiator, limit, callback { succeeded ->
                listener?.onRefreshing(false)
                listener?.onRefreshResult(if (succeeded) RefreshResult.SUCCESS else RefreshResult.ERROR)
            })
        }
    }

    private fun loadLocal(applyParams: Boolean) = access {
        dataSource.loadLocal(accessHolder, id, applyParams, limit, object : DataListener<R> {
            override fun onDataLoaded(data: R) {
                // Data arriving after cancel is dropped.
                if (started) show(data)
            }
        })
    }

    private fun show(data: R) {
        loaded = sizeOf(data)
        val count = countOf(data)
        // an unknown count: a full page may have a next one
        moreAvailable = if (count >= 0) loaded < count else loaded >= limit
        listener?.onItemsLoaded(data)
        // A negative count is not reported, so the counter keeps its last value.
        if (count >= 0) listener?.onCounterChanged(count.toLong())
        listener?.onMoreAvailable(moreAvailable)
    }

    private fun access(load: () -> Unit) {
        try {
            load()
        } catch (e: AccessibilityException) {
            // The flag makes the next setListener reload once access may have been granted.
            refused = true
            // A refused page ends the loadMore, so later scrolling can try again.
            loadingMore = false
            listener?.onRefreshing(false)
            listener?.onError(ContentErrorInfo(e))
            // the owner's screen handles the denial too (it asks for a locked folder's password)
            accessHolder.source?.mailState?.onAccessDenied(e)
        }
    }

    private fun callback(onEnd: (Boolean) -> Unit) = DataManager.AccessCallback<DataManager.LoadResult> { call ->
        if (started) {
            call.call(object : DataManager.LoadResult {
                override fun onSuccess() = onEnd(true)
                override fun onError() = onEnd(false)
            })
        }
    }
}
