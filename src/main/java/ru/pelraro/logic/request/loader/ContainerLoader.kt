/*
 * Loading from the cache returns a command that yields the list later, and it may throw
 * AccessibilityException before any command is made. The count is a direct call.
 */
package ru.pelraro.logic.request.loader

import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.mailbox.cmd.Command2

/** Reads the cached items of a mail container (a folder, a thread, a search). */
interface ContainerLoader<ID, T> {

    @Throws(AccessibilityException::class)
    fun loadFromCache(accessHolder: AccessHolder, containerId: ID, pageSize: Int): Command2<List<T>>

    /** How many items the whole container holds, -1 when not known. */
    fun countMessages(accessHolder: AccessHolder, containerId: ID): Int
}
