/*
 * Runs the redesigned drawer as a FoldersDrawerFragment tagged "folders_drawer"; the drawer counts
 * as open exactly while that fragment is in the fragment manager.
 */
package ru.pelraro.ui.drawer.navigator

import android.support.v4.app.FragmentActivity
import com.my.mail.R
import ru.pelraro.ui.fragments.mailbox.FoldersDrawerFragment

class FoldersDrawerNavigator(fragmentActivity: FragmentActivity) : BaseNavigator(fragmentActivity) {

    override fun getLayoutRes() = R.layout.slide_stack_leeloo

    override fun openDrawer() {
        // The open check prevents adding a second drawer fragment.
        if (!isDrawerOpen()) {
            // commitAllowingStateLoss lets the drawer open even after the activity's state has
            // been saved.
            fragmentManager?.beginTransaction()
                    ?.add(FoldersDrawerFragment(), "folders_drawer")
                    ?.commitAllowingStateLoss()
        }
    }

    override fun closeDrawer() {
        if (isDrawerOpen()) {
            // Closing is left to the fragment itself rather than removing it here.
            findFoldersDrawer()?.close()
        }
    }

    override fun isDrawerOpen(): Boolean = findFoldersDrawer() != null

    private fun findFoldersDrawer() = fragmentManager?.findFragmentByTag("folders_drawer") as FoldersDrawerFragment?
}
