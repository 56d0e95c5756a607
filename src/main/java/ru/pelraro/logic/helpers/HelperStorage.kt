/*
 * Holds each helper as on or off under its index. put replaces the whole set, so getHelper gives
 * null for any index the last answer lacked.
 */
package ru.pelraro.logic.helpers

import java.util.concurrent.ConcurrentHashMap

/** The helpers as the server last told them, by index, kept for the app's process. */
class HelperStorage {

    private val helpers = ConcurrentHashMap<Int, Helper>()

    fun getHelper(index: Int): Helper? = helpers[index]

    fun put(enabled: Map<Int, Boolean>) {
        helpers.clear()
        enabled.forEach { (index, on) -> helpers[index] = Helper(index, on) }
    }

    class Helper(val index: Int, private val enabled: Boolean) {
        fun isEnabled(): Boolean = enabled
    }
}
