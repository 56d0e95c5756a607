/*
 * Drives the classic left-side ExpandedDrawerLayout. ensureMailsFragment must run first: it finds
 * the layout, sizes the folders frame, and adds the folders and mails fragments. Before that call,
 * the open, close and toggle methods do nothing, and isDrawerOpen returns false.
 */
package ru.pelraro.ui.drawer.navigator

import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.widget.RelativeLayout
import com.my.mail.R
import ru.pelraro.ui.ExpandedDrawerLayout
import ru.pelraro.ui.fragments.mailbox.FoldersFragment

class DrawerNavigator(fragmentActivity: FragmentActivity) : BaseNavigator(fragmentActivity) {

    /**
     * Assigned only in ensureMailsFragment, so it stays null until that has run.
     */
    private var drawerLayout: ExpandedDrawerLayout? = null
        private set

    override fun getLayoutRes() = R.layout.slide_stack

    override fun openDrawer() {
        drawerLayout?.openDrawer(Gravity.LEFT)
    }

    override fun toggleDrawer() {
        // Unlock the drawer before toggling it
        drawerLayout?.setDrawerLockMode(0)
        super.toggleDrawer()
    }

    override fun closeDrawer() {
        drawerLayout?.closeDrawer(Gravity.LEFT)
    }

    override fun isDrawerOpen(): Boolean {
        // Reports closed while the drawer layout has not been found.
        return drawerLayout?.isDrawerOpen(Gravity.LEFT) ?: false
    }

    override fun ensureMailsFragment() {
        // The layout is looked up again on every call, so it follows the activity's current view
        // hierarchy.
        drawerLayout = activity.findViewById<ExpandedDrawerLayout>(R.id.drawer_layout)
        drawerLayout?.findViewById<RelativeLayout>(R.id.folders_fragment_frame)
                .run {
                    val layoutParams = this?.layoutParams
                    // The folders frame width is set from ExpandedDrawerLayout.getDrawerWidth; the
                    // layout parameters are written back only when the frame exists.
                    layoutParams?.width = ExpandedDrawerLayout.getDrawerWidth(activity.applicationContext)
                    if (this != null) {
                        setLayoutParams(layoutParams)
                    }
                }
        // As with the mails fragment, the tag check prevents adding a second FoldersFragment.
        if (fragmentManager?.findFragmentByTag("navigation_drawer_folders") == null) {
            fragmentManager?.beginTransaction()
                    ?.add(R.id.folders_fragment_frame, FoldersFragment(), "navigation_drawer_folders")
                    ?.commit()
        }
        // The super call adds the mails fragment and executes pending transactions, which also
        // applies the folders commit above.
        super.ensureMailsFragment()
    }

    fun getDrawerLayout() = drawerLayout
}
