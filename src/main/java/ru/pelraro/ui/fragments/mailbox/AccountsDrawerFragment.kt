/*
 * The account switcher does the work. The drawer builds it on attach, then binds its header to the
 * view, wires the logout row to its logout option, and resets its account section on every resume.
 * As Navigator, the drawer restarts the app when the switcher asks.
 */
package ru.pelraro.ui.fragments.mailbox

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.ui.AccountSelectionListener
import ru.pelraro.ui.ClearTaskActivity
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.Navigator
import ru.pelraro.ui.account.AccountSwitcherFragment
import ru.pelraro.ui.bottomdrawer.BottomDrawer2
import ru.pelraro.utils.CastUtils
import ru.pelraro.utils.Locator

/**
 * The bottom drawer of the accounts: the account switcher's carousel (choosing an account makes it
 * the current one, its first cell adds an account), the details of the account tapped, and the
 * logout of the current account.
 */
class AccountsDrawerFragment : BottomDrawer2(), Navigator {

    /**
     * Set in onAttach and read by the later callbacks, so none of them may run before attach.
     */
    private lateinit var switcher: AccountSwitcherFragment

    override val layoutRes: Int
        get() = R.layout.fragment_accounts_drawer

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The host must be a FragmentActivity, an AccountSelectionListener and a NavDrawerResolver
        // for the casts here to succeed. errorDelegate() must already be non-null, or the !!
        // throws.
        val host = activity as FragmentActivity
        switcher = AccountSwitcherFragment(host.applicationContext, this, host,
                Locator.from(host.applicationContext).locate(PresenterFactory::class.java), lifecycle(), accessState(),
                CastUtils.checkedCastTo(host, AccountSelectionListener::class.java), errorDelegate()!!, this,
                CastUtils.checkedCastTo(host, NavDrawerResolver::class.java))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        switcher.bindHeader(view)
        val logout = switcher.createLogoutOption()
        view.findViewById<TextView>(R.id.logout).apply {
            text = logout.label
            // The label and the action come from the same option, so the row does exactly what the
            // switcher's logout does.
            setOnClickListener { logout.clickAction.run() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the drawer starts the account section over.
        switcher.resetAccountSection()
    }

    override fun restartApp() {
        // CLEAR_TASK together with NEW_TASK drops every activity of the task, so ClearTaskActivity
        // starts alone in it.
        startActivity(Intent(activity, ClearTaskActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
