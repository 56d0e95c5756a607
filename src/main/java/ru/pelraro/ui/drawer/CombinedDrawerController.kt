/*
 * Joins a Navigator and a DrawerController into one object. Kotlin class delegation forwards every
 * Navigator call to navigator, while the four DrawerController methods are forwarded explicitly to
 * drawerDelegate.
 */
package ru.pelraro.ui.drawer

import ru.pelraro.ui.drawer.navigator.Navigator
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout

class CombinedDrawerController(private val navigator: Navigator, private val drawerDelegate: DrawerController) : Navigator by navigator, DrawerController {
    override fun addDrawerListener(drawerListener: DrawerLayout.DrawerListener) {
        drawerDelegate.addDrawerListener(drawerListener)
    }

    override fun removeDrawerListener(drawerListener: DrawerLayout.DrawerListener) {
        drawerDelegate.removeDrawerListener(drawerListener)
    }

    override fun onBackPressed(): Boolean {
        return drawerDelegate.onBackPressed()
    }

    override fun resetFolders() {
        drawerDelegate.resetFolders()
    }
}
