/*
 * Holds a taxi lookup result: an optional destination address and accessibility per app, in
 * insertion order.
 */
package ru.pelraro.logic.plates.taxi

import ru.pelraro.data.cmd.database.taxi.Address

data class TaxiResult(
    val to: Address?,
    val appsAccessibility: LinkedHashMap<String, AppAccessibility>
) {
    fun hasTarget(): Boolean {
        return to != null
    }
}
