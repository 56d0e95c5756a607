/*
 * Takes a collection that may be null and always returns a non-null one.
 */
package ru.pelraro.data.cmd.database

/**
 * Picks the items of a collection read from the database that are to be shown.
 */
interface Filter {
    fun filter(collection: Collection<*>?): Collection<*>
}
