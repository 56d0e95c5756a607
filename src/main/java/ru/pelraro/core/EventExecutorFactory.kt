package ru.pelraro.core

/** Makes the executor of the accesses to the mailbox that a presenter owns. */
interface EventExecutorFactory<T> {
    fun create(owner: T): EventExecutor<T>
}
