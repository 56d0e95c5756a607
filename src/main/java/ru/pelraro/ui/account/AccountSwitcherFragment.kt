/*
 * Drives the horizontal account carousel in the drawer header, on top of the base header view's
 * account list. A zooming layout manager and a snap helper lay out the avatars, and the account at
 * list index i sits at adapter position i + 1. New account lists recenter the carousel on the
 * active login, but only when that login changed. Tapping an avatar shows its details in the
 * header switcher. Selecting an account first smooth-scrolls it to the center and then runs the
 * base selection after a delay. Long-pressing runs the base selection directly.
 */
package ru.pelraro.ui.account

import android.content.Context
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper
import android.view.View
import android.view.animation.AnimationUtils
import com.my.mail.R
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.ui.AccountSelectionListener
import ru.pelraro.ui.Navigator
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.account.ZoomingLinearLayoutManager.ItemListener
import ru.pelraro.ui.bottomdrawer.BottomDrawer2
import ru.pelraro.ui.fragments.adapter.AccountItem
import ru.pelraro.ui.fragments.adapter.AccountItemDecoration
import ru.pelraro.ui.fragments.adapter.AccountsAdapter
import ru.pelraro.ui.fragments.adapter.AddAccountAdapter
import ru.pelraro.ui.fragments.adapter.AddAccountAdapter.OnAddAccountListener
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.utils.CastUtils

class AccountSwitcherFragment(context: Context,
                              fragment: BottomDrawer2,
                              activity: FragmentActivity,
                              presenterFactory: PresenterFactory,
                              lifecycle: Lifecycle,
                              accessProcessorState: AccessProcessorState,
                              accountSelectionListener: AccountSelectionListener,
                              errorDelegate: ErrorDelegate,
                              navigator: Navigator,
                              navDrawerResolver: NavDrawerResolver) :
        AccountHeaderView(context,
                fragment,
                activity,
                presenterFactory,
                lifecycle,
                accessProcessorState,
                accountSelectionListener,
                errorDelegate,
                navigator,
                navDrawerResolver),
        ItemListener, OnAddAccountListener {
    /**
     * Set in bindHeader, so showAccountDetails must not run before the header is bound.
     */
    private lateinit var viewSwitcher: LeelooAccountDetailsSwitcher

    private val bottomDrawerFragment: BottomDrawer2
    private val navDrawer: NavDrawerResolver
    override val itemDecoration: RecyclerView.ItemDecoration = AccountItemDecoration(context)
    /**
     * This fragment is passed for both listener parameters of the adapter.
     */
    override val accountsAdapter: AccountsAdapter = AddAccountAdapter(context, this, this)

    /**
     * Horizontal and not reversed; it reports back to this fragment as its ItemListener.
     */
    val zoomingLayoutManager = ZoomingLinearLayoutManager(this, context, RecyclerView.HORIZONTAL, false)

    /**
     * Returns the same instance as zoomingLayoutManager, so the base view and this class share one
     * layout manager.
     */
    override val layoutManager: LinearLayoutManager
        get() = zoomingLayoutManager
    /**
     * Login the carousel last scrolled to; it keeps repeated showAccounts calls from re-centering.
     */
    private var lastActiveLogin = ""
    /**
     * Active avatar size in pixels, used to center an avatar in the carousel.
     */
    private val avatarSize = context.resources.getDimensionPixelSize(R.dimen.leeloo_account_avatar_size_active)

    init {
        navDrawer = CastUtils.checkedCastTo(activity, NavDrawerResolver::class.java)
        bottomDrawerFragment = fragment
    }

    override fun onAddAccountClick() {
        trackAddAccountClick()
        openAddAccountFlow()
    }

    override fun createSnapHelper(): SnapHelper {
        return LeelooSnapHelper()
    }

    override fun showAccounts(accounts: List<AccountItem>, activeLogin: String) {
        super.showAccounts(accounts, activeLogin)
        scrollToActiveAccount(accounts, activeLogin)
    }

    override fun bindHeader(header: View) {
        super.bindHeader(header)
        // The cast throws if the header's switcher view is of another type.
        viewSwitcher = header.findViewById<View>(R.id.switcher) as LeelooAccountDetailsSwitcher
        viewSwitcher.inAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        viewSwitcher.outAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
    }

    private fun scrollToActiveAccount(accounts: List<AccountItem>, activeLogin: String) {
        // Scroll only when the active login has changed
        if (activeLogin != lastActiveLogin) {
            val activeIndex = accounts.indexOfFirst { it.login == activeLogin }
            if (activeIndex != -1) {
                // Recorded only when the login is found, so a login missing from this list is
                // tried again on the next call.
                lastActiveLogin = activeLogin
                val index = activeIndex
                // Deferred to the next animation frame, after the list passed to
                // super.showAccounts has been handed to the adapter.
                zoomingLayoutManager.postOnAnimation {
                    // The offset puts the item's left edge at half the width minus half an avatar,
                    // e.g. width 1080 and avatar 120 give 540 - 60 = 480, which centers an
                    // avatar-wide item.
                    zoomingLayoutManager.scrollToPositionWithOffset(index + 1, zoomingLayoutManager.width / 2 - avatarSize / 2)
                }
            }
        }
    }

    override fun selectAccount(profile: MailboxProfile?) {
        scrollToProfile(profile)
        // The 180 ms delay lets the smooth scroll play before the base selection runs.
        Handler().postDelayed({
            // The qualified super call runs the base implementation; an unqualified call inside
            // the lambda would re-enter this override.
            super@AccountSwitcherFragment.selectAccount(profile)
            // The account drawer is closed only in this display mode; in other modes it stays
            // open.
            if (bottomDrawerFragment.displayMode == 4) {
                navDrawer.closeAccountDrawer()
            }
        }, 180)
    }

    private fun scrollToProfile(profile: MailboxProfile?) {
        val data = accountsAdapter.accounts!!
        // A null profile compares every login against null.
        val activeIndex = data.indexOfFirst {
            it.login == profile?.login
        }
        if (activeIndex != -1) {
            // Returns null when the item is not laid out, and then no scroll happens.
            val activeItemView = zoomingLayoutManager.findViewByPosition(activeIndex + 1)
            if (activeItemView != null) {
                // Scroll distance is the item center minus the carousel center, e.g. x 700, width
                // 120, carousel 1080 gives 700 + 60 - 540 = 220 px.
                accountsRecycler.smoothScrollBy((activeItemView.x + activeItemView.width / 2 - zoomingLayoutManager.width / 2).toInt(), 0)
            }
        }
    }

    override fun onAccountClicked(position: Int) {
        performAtItem(position) {
            showAccountDetails(it.login, it.fullName)
        }
    }

    override fun onAccountLongClicked(position: Int) {
        performAtItem(position) {
            // Calls the base selection directly, skipping this class's scroll and drawer closing.
            Handler().postDelayed({ super.selectAccount(it.profile) }, 100)
        }
    }

    override fun showAccountDetails(login: String, fullName: String) {
        viewSwitcher.setAccountDetails(login, fullName)
    }

    private fun performAtItem(position: Int, action: (AccountItem) -> Unit) {
        val data = accountsAdapter.accounts
        if (data != null) {
            // position indexes the currently attached children, and the adapter position is read
            // from that child's layout params.
            val view = zoomingLayoutManager.getChildAt(position)
            // Adapter positions are shifted by one relative to the account list
            val index = (view?.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition - 1
            // Index -1 is adapter position 0, which holds no account, so nothing happens.
            if (index >= 0) {
                val account = data[index]
                action(account)
            }
        }
    }
}
