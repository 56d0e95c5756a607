/*
 * Contract for an account block: the presenter registers for events and exposes a delegate for
 * access errors. Its view takes the login, a no-access message and a visibility value for the
 * whole block.
 */
package ru.pelraro.ui.presenter

import ru.pelraro.logic.content.ErrorDelegate

/** The current account's block of a screen: its login, kept hidden while the account's unread letters can't be read. */
interface AccountContract {
    val accessibilityErrorDelegate: ErrorDelegate

    fun registerEvents()

    fun showNoAccess()

    interface AccountView {
        fun setBlockVisibility(visibility: Int)

        fun showAccount(login: String)

        fun showNoAccessMessage()
    }

    /** The screen that asks the presenter factory for the presenter, as its view. */
    interface Listener : AccountView
}
