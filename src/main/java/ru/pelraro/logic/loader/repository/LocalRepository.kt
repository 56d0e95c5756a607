/*
 * A single local read of a container by its key; the results go to the listener, on whatever
 * thread each implementation uses.
 */
package ru.pelraro.logic.loader.repository

import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.loader.DataListener

/** Reads a mail container's items stored on the device. */
interface LocalRepository<ID, out R> {

    @Throws(AccessibilityException::class)
    fun load(accessHolder: AccessHolder, id: ID, applyParams: Boolean, limit: Int, listener: DataListener<R>)
}
