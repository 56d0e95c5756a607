/*
 * The type parameter T fixes what copy returns, so callers get a typed copy without casting.
 */
package ru.pelraro.data.cache

/**
 * An entity that hands out an independent copy of itself.
 */
interface Copyable<T> {
    fun copy(): T
}
