/*
 * A plain three-value enum with no state or behaviour of its own.
 */
package ru.pelraro.logic.plates.taxi

/** How the taxi plate can reach a taxi app: open it, send the user to the store for it, or neither. */
enum class AppAccessibility {
    APP_INSTALLED,
    GO_TO_MARKET,
    NO_PLAY_MARKET
}
