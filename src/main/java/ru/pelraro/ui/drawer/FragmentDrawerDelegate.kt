/*
 * Implements drawer back handling, listener registration and folder reset for the classic layout,
 * by working through the DrawerNavigator's ExpandedDrawerLayout and the fragment tagged
 * "navigation_drawer_folders".
 */
package ru.pelraro.ui.drawer

import android.support.v4.app.FragmentActivity
import ru.pelraro.ui.drawer.navigator.DrawerNavigator
import ru.pelraro.ui.fragments.mailbox.FoldersFragment
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout

class FragmentDrawerDelegate(private val activity: FragmentActivity,
                             private val navigator: DrawerNavigator)
    : DrawerController {

    // Closes an open drawer and reports whether the back press was consumed
    override fun onBackPressed(): Boolean {
        if (navigator.isDrawerOpen()) {
            navigator.closeDrawer()
            return true
        }
        return false
    }

    override fun addDrawerListener(drawerListener: DrawerLayout.DrawerListener) {
        // Removing first keeps a listener from being registered twice when it is added again.
        removeDrawerListener(drawerListener)
        // Nothing is registered while the navigator has not yet found its drawer layout in
        // ensureMailsFragment.
        navigator.getDrawerLayout()?.addDrawerListener(drawerListener)
    }

    override fun removeDrawerListener(drawerListener: DrawerLayout.DrawerListener) {
        navigator.getDrawerLayout()?.removeDrawerListener(drawerListener)
    }

    override fun resetFolders() {
        // The folder state is reset only while the drawer is open, and only if the folders
        // fragment is present.
        if (navigator.isDrawerOpen()) {
            (activity.supportFragmentManager.findFragmentByTag("navigation_drawer_folders") as FoldersFragment?)?.resetFolderState()
        }
    }
}
