/*
 * Only declares these calls; whatever implements the interface decides how the drawer and the
 * screen's fragments behave.
 */
package ru.pelraro.ui.drawer.navigator

/** Opens and closes the main screen's folders drawer, and adds the screen's fragments to its layout. */
interface Navigator {
    fun getLayoutRes(): Int

    fun openDrawer()

    fun closeDrawer()

    fun isDrawerOpen(): Boolean

    fun toggleDrawer()

    fun dismissDrawer()

    fun ensureMailsFragment()
}
