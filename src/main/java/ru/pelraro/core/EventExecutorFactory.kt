/*
 * Creates an EventExecutor bound to one owner of type T.
 */
package ru.pelraro.core

/** Makes the executor of an owner's accesses. */
interface EventExecutorFactory<T> {
    fun create(owner: T): EventExecutor<T>
}
