/*
 * Declares the loads of a container's list. A local read delivers its items to a DataListener. The
 * server loads fetch either the first page or a page at an offset, and report through an access
 * callback. All three loads are declared to throw AccessibilityException.
 */
package ru.pelraro.logic.loader

import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager

/**
 * Where a mail list of containers keyed by ID comes from: the items stored on the device, and the
 * server, whose answers are stored and then read locally again.
 */
interface DataSource2<ID, out R> {

    /** Reads at most limit items of the container; with applyParams the limit becomes the list's own. */
    @Throws(AccessibilityException::class)
    fun loadLocal(accessHolder: AccessHolder, id: ID, applyParams: Boolean, limit: Int, listener: DataListener<R>)

    /** Brings the container's first page of at most limit items from the server. */
    @Throws(AccessibilityException::class)
    fun loadFromServer(accessHolder: AccessHolder, id: ID, requestInitiator: RequestInitiator, limit: Int,
                       callback: DataManager.AccessCallback<DataManager.LoadResult>)

    /** Brings the page of the container that starts at offset from the server. */
    @Throws(AccessibilityException::class)
    fun loadPagedFromServer(accessHolder: AccessHolder, id: ID, requestInitiator: RequestInitiator, offset: Int, limit: Int,
                            callback: DataManager.AccessCallback<DataManager.LoadResult>)

    /** The types of the resources the list is read from; a change of one of them makes it stale. */
    fun getAccessKeys(): Array<String>
}

/** Receives the items a local load read. */
interface DataListener<in R> {
    /**
     * R is contravariant, so a listener of a wider type can receive this source's narrower lists.
     */
    fun onDataLoaded(data: R)
}
