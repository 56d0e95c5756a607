/*
 * Declares four ways to start an owner's mailbox access. Each one takes a creator that builds the
 * access from the owner, and the variants with an event class let an implementation tell apart the
 * owner's accesses of one class.
 */
package ru.pelraro.core

import ru.pelraro.logic.content.BaseAccessEvent

/** Runs the accesses of one owner (a presenter) to the mailbox, each made for the owner by its creator. */
interface EventExecutor<T> {

    fun <E : BaseAccessEvent<*, *>> execute(creator: (T) -> E)

    fun <E : BaseAccessEvent<*, *>> execute(eventClass: Class<E>, creator: (T) -> E)

    /** Like execute; while the owner's access of the class still runs, it is kept and no other is made. */
    fun <E : BaseAccessEvent<*, *>> executeByClass(eventClass: Class<E>, creator: (T) -> E)

    /** Like execute, for an access that follows changes: the owner's earlier one of the class is dropped. */
    fun <E : BaseAccessEvent<*, *>> subscribe(eventClass: Class<E>, creator: (T) -> E)
}
