/*
 * Gives accesses their owner's contract, error route and AccessorComponent.
 */
package ru.pelraro.lifecycle

import ru.pelraro.logic.content.ErrorDelegate

/** A part of a screen that owns accesses to the mailbox: their results go to its target. */
interface EventOwner<T> {

    /** The owner as the accesses see it: its contract. */
    val self: Any

    /** Where the errors of its accesses go. */
    val errorDelegate: ErrorDelegate

    /**
     * The cast is unchecked, so a self of another type fails only where the caller uses the T it
     * gets.
     */
    @Suppress("UNCHECKED_CAST")
    val target: T
        get() = self as T

    val accessorComponent: AccessorComponent
}
