/*
 * Holds the navigation behaviour shared by both drawer styles: adding the mails fragment once, and
 * toggling or dismissing through the subclass's open, close and open-state checks.
 */
package ru.pelraro.ui.drawer.navigator

import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import com.my.mail.R
import ru.pelraro.ui.fragments.mailbox.MailsFragment

abstract class BaseNavigator(val activity: FragmentActivity) : Navigator {

    val fragmentManager: FragmentManager? = activity.supportFragmentManager

    abstract override fun openDrawer()

    abstract override fun closeDrawer()

    abstract override fun isDrawerOpen(): Boolean

    override fun ensureMailsFragment() {
        fragmentManager?.run {
            // The tag check keeps a repeated call from adding a second MailsFragment.
            if (findFragmentByTag("navigation_drawer_mails") == null) {
                beginTransaction().add(R.id.mail_fragment_frame, MailsFragment(), "navigation_drawer_mails")
                        .commit()
            }
            // Runs even when nothing was added, flushing pending commits such as the folders
            // fragment that DrawerNavigator commits before calling here.
            executePendingTransactions()
        }
    }

    override fun toggleDrawer() {
        // Toggling relies on the subclass's isDrawerOpen, so it follows whatever that method
        // treats as open.
        if (isDrawerOpen()) {
            closeDrawer()
        } else {
            openDrawer()
        }
    }

    override fun dismissDrawer() {
        closeDrawer()
    }
}
