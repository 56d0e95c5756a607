/*
 * Names known helpers by the index HelperStorage keys them under.
 */
package ru.pelraro.logic.helpers

/** The helpers the app knows, by their index in the server's list of the account's helpers. */
enum class HelperType(val index: Int) {
    RECEIPT_VIEW_HELPER(1)
}
