package ru.pelraro.core

import ru.pelraro.lifecycle.EventOwner
import ru.pelraro.logic.content.BaseAccessEvent

/** Runs a presenter's accesses to the mailbox; their results go to the presenter as the owner's target. */
interface EventExecutor<T> {

    /**
     * Runs the access of the class that the creator makes for the owner; while one of the class is
     * still running, it is kept and no other is made.
     */
    fun <E : BaseAccessEvent<*, *>> executeByClass(eventClass: Class<E>, creator: (EventOwner<T>) -> E)
}
