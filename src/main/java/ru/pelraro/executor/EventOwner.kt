/*
 * Holds an owner object plus the AccessorComponent used as its logger, both read-only.
 */
package ru.pelraro.executor

import ru.pelraro.lifecycle.AccessorComponent

/** A presenter that owns accesses to the mailbox, with the screen component its accesses are logged under. */
interface EventOwner<T> {
    val owner: Any
    val logger: AccessorComponent
}
