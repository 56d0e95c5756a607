/*
 * Remembers a row limit for each pair of list and id; the map can be shared across threads.
 */
package ru.pelraro.logic.content.impl

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the params of each list that the local repositories read: how many items it shows. A load
 * that applies its params makes its limit the list's; any other load reads as many as the list shows.
 */
class AccessorFactory {

    private val limits = ConcurrentHashMap<Pair<Any, Any?>, Int>()

    fun limitOf(list: Any, id: Any?, limit: Int, applyParams: Boolean): Int {
        val key = list to id
        if (applyParams) {
            limits[key] = limit
        }
        // Example: with 40 stored, a call that passes 60 without applyParams returns 40; with
        // nothing stored it returns 60.
        return limits[key] ?: limit
    }
}
