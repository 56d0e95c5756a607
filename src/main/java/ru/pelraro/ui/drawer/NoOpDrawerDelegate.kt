/*
 * Satisfies DrawerController with empty methods: listeners are ignored, back presses are never
 * consumed, and folders are never reset.
 */
package ru.pelraro.ui.drawer

import ru.pelraro.ui.fragments.view.drawer.DrawerLayout

class NoOpDrawerDelegate : DrawerController {
    override fun addDrawerListener(drawerListener: DrawerLayout.DrawerListener) {
    }

    override fun removeDrawerListener(drawerListener: DrawerLayout.DrawerListener) {
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun resetFolders() {
    }
}
