/*
 * Pairs a banner event kind with the URL to request for it, and ActionType.from maps the event's
 * string to its kind.
 */
package ru.pelraro.data.entities

import java.io.Serializable

/** A URL to call when something happens to a banner: it is shown or clicked. */
class AdsStatistic : Serializable {

    enum class ActionType(private val value: String) {
        SHOW("show"), CLICK("click"), UNKNOWN("");

        companion object {
            @JvmStatic
            fun from(value: String): ActionType = values().firstOrNull { it != UNKNOWN && it.value == value } ?: UNKNOWN
        }
    }

    var actionType: ActionType = ActionType.UNKNOWN
    var url: String? = null
}
