/*
 * Contract for the bottom bar: the view shows the profile's login, sets an unread marker's
 * visibility and an item id, and opens composing when the presenter asks.
 */
package ru.pelraro.ui.presenter

/** Keeps the bottom bar up to date: the current account and the unread letters of its folder. */
interface BottomAppBarPresenter {
    fun clearView()

    fun openCompose()

    interface View {
        fun setItemId(id: Long)

        fun setUnreadSensorVisibility(visibility: Int)

        fun showProfile(login: String)

        fun openComposeScreen()
    }
}
