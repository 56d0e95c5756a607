/*
 * Fills the navigation drawer's account header: the current account's login and name, a horizontal
 * carousel of accounts, an add-account button and a logout option. It acts as the view for a
 * presenter built from presenterFactory, which loads accounts and calls back into showAccounts,
 * showAccount and openMainScreen. Account items in the carousel call back through copyLogin and
 * selectAccount. bindHeader must run before resetAccountSection or refreshAvatars, because it sets
 * the lateinit recycler and the label section. The open members let subclasses swap in their own
 * adapter, layout manager, decoration, snap helper and detail rendering.
 */
package ru.pelraro.ui.account

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.my.mail.R

import java.util.ArrayList
import java.util.LinkedHashMap

import ru.pelraro.MailApplication
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.AccountSelectionListener
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.Navigator
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.account.label.AccountLabelContract
import ru.pelraro.ui.account.label.AccountLabelViewProxy
import ru.pelraro.ui.dialogs.LogoutDialog
import ru.pelraro.ui.fragments.adapter.AccountItem
import ru.pelraro.ui.fragments.adapter.AccountItemDecoration2
import ru.pelraro.ui.fragments.adapter.AccountSwitcherHost
import ru.pelraro.ui.fragments.adapter.AccountsAdapter
import ru.pelraro.ui.fragments.adapter.CarouselLayoutManager
import ru.pelraro.ui.fragments.adapter.CarouselSnapHelper
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryProvider
import ru.pelraro.ui.fragments.mailbox.ClipboardCopyToast
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.util.PromoAnimationHelper

open class AccountHeaderView(val context: Context,
                             private val fragment: Fragment,
                             private val activity: FragmentActivity,
                             private val presenterFactory: PresenterFactory,
                             private val lifecycle: Lifecycle,
                             private val accessProcessorState: AccessProcessorState,
                             accountSelectionListener: AccountSelectionListener,
                             private val errorDelegate: ErrorDelegate,
                             private val navigator: Navigator,
                             private val navDrawerResolver: NavDrawerResolver) : AccountView.AccountViewListener, AccountLabelContract.AccountLabelListener, AccountSwitcherHost<MailboxProfile> {

    /**
     * Fragment tag under which the logout dialog is shown in the activity's fragment manager.
     */
    private val logoutDialogTag = "ExitDialog"
    /**
     * Set only in setupRecycler, so reading it before bindHeader throws.
     */
    protected lateinit var accountsRecycler: RecyclerView
    private lateinit var accountLabelSectionView: AccountLabelViewProxy
    /**
     * Nullable because a header layout may lack these ids; showAccountDetails skips whichever is
     * missing.
     */
    private var accountNameView: TextView? = null
    private var accountLoginView: TextView? = null
    open val accountsAdapter = AccountsAdapter(context, this)
    open val layoutManager: LinearLayoutManager = CarouselLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    open val itemDecoration: RecyclerView.ItemDecoration = AccountItemDecoration2()
    /**
     * Built during construction and passed this view as its listener, so presenter callbacks go to
     * this instance.
     */
    private val presenter: AccountView = presenterFactory.createAccountPresenter(this, accountSelectionListener, lifecycle, accessProcessorState, errorDelegate, context)

    /**
     * Looks up views by id inside the given header, so it must be called with the inflated header
     * before any refresh or account loading.
     */
    open fun bindHeader(header: View) {
        accountLoginView = header.findViewById<TextView>(R.id.current_account_login)
        accountNameView = header.findViewById<TextView>(R.id.current_account_name)
        accountLabelSectionView = AccountLabelViewProxy(this, presenterFactory, lifecycle, accessProcessorState, errorDelegate)
        setupRecycler(header)
    }

    /**
     * Clears the presenter's active login, so selecting the same profile again is reported once
     * more instead of being ignored.
     */
    fun resetActiveAccount() {
        presenter.clearActiveLogin()
    }

    private fun setupRecycler(view: View) {
        accountsRecycler = view.findViewById(R.id.accounts_recycler)
        // Nested scrolling is turned off only when the multi-account feature is enabled.
        if (isMultiAccountEnabled) {
            accountsRecycler.isNestedScrollingEnabled = false
        }
        accountsRecycler.layoutManager = layoutManager
        // A null item animator means adapter updates are applied with no change animations.
        accountsRecycler.itemAnimator = null
        accountsRecycler.addItemDecoration(itemDecoration)
        accountsRecycler.adapter = accountsAdapter
        // Built here rather than at field time so that an overriding createSnapHelper sees the
        // final layoutManager and accountsAdapter.
        createSnapHelper().attachToRecyclerView(accountsRecycler)
    }

    open fun createSnapHelper(): SnapHelper {
        return CarouselSnapHelper(layoutManager, accountsAdapter)
    }

    override fun showAccount(login: String, firstName: String?, lastName: String?) {
        showAccountDetails(login, joinNames(firstName, lastName))
    }

    /**
     * Example: fullName "" hides the name view and leaves only the login, while "Anna Petrova"
     * shows both.
     */
    open fun showAccountDetails(login: String, fullName: String) {
        if (accountLoginView != null) {
            accountLoginView!!.text = login
        }
        if (accountNameView != null) {
            accountNameView!!.text = fullName
            accountNameView!!.visibility = if (fullName.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Skips null or empty parts and joins the rest with one space. ("Anna", null) gives "Anna",
     * (null, "") gives "", and ("Anna", "Petrova") gives "Anna Petrova".
     */
    private fun joinNames(firstName: String?, lastName: String?): String {
        val names = ArrayList<CharSequence>()
        if (firstName != null && firstName.isNotEmpty()) {
            names.add(firstName)
        }
        if (lastName != null && lastName.isNotEmpty()) {
            names.add(lastName)
        }
        return TextUtils.join(" ", names)
    }

    /**
     * Resets the active account's avatar to the placeholder drawable, but only if that item's view
     * is currently laid out, since findViewByPosition returns null otherwise.
     */
    open fun refreshAvatars() {
        PromoAnimationHelper.safeLet(accountsAdapter, layoutManager) { adapter, layoutManager ->
            layoutManager.findViewByPosition(adapter.indexOfActiveAccount)
                    ?.findViewById<ImageView>(R.id.account_avatar)
                    ?.setImageResource(R.drawable.avatar_placeholder)
        }
    }

    fun refresh() {
        refreshAvatars()
    }

    /**
     * Asks the presenter to reload accounts, whose result comes back through showAccounts, and
     * refreshes the label section. It needs bindHeader to have run first.
     */
    fun resetAccountSection() {
        presenter.loadAccounts()
        accountLabelSectionView.refresh()
    }

    override fun showAccounts(accounts: List<AccountItem>, activeLogin: String) {
        accountsAdapter.updateAccounts(accounts, activeLogin)
    }

    /**
     * Copies the profile's login to the clipboard with a toast, then closes the drawer.
     */
    override fun copyLogin(mailboxProfile: MailboxProfile?) {
        ClipboardCopyToast(R.string.clipboard_label_email, mailboxProfile?.login, R.string.copied_to_clipboard_toast_email).show(context)
        navDrawerResolver.closeNavigationDrawer()
    }

    /**
     * A null profile returns early and nothing is sent to the presenter.
     */
    override fun selectAccount(mailboxProfile: MailboxProfile?) {
        presenter.onMailboxProfileSelected(mailboxProfile ?: return)
    }

    override fun openMainScreen() {
        navigator.openMainScreen()
    }

    /**
     * The returned item runs logout() when triggered, so the confirmation dialog opens from the
     * folder list.
     */
    fun createLogoutOption(): FolderSectionListAdapter.SectionItem {
        return OptionItemInfoFactoryProvider.from(context)
                .createLogoutItem(Runnable { logout() })
    }

    private fun logout() {
        val dialog = LogoutDialog.newInstance()
        // The dialog's result is delivered to the hosting fragment under RequestCode.LOGOUT.
        dialog.setTarget(fragment, RequestCode.LOGOUT)
        dialog.show(activity.supportFragmentManager, logoutDialogTag)
    }

    fun bindAddButton(header: View) {
        val addAccountButton = header.findViewById<ImageView>(R.id.request_add_acc_btn)
        addAccountButton.setImageDrawable(context.getDrawable(R.drawable.ic_add))
        addAccountButton.setOnClickListener(AddAccountClickListener())
    }

    /**
     * Requires the application context to be a MailApplication, or the cast throws. The bundle
     * marks the sidebar as where the login flow started.
     */
    protected fun openAddAccountFlow() {
        val accountManagerWrapper = (activity.applicationContext as MailApplication).accountManagerWrapper
        val bundle = Bundle()
        bundle.putString("extra_login_from", "Sidebar")
        accountManagerWrapper.addAccount("com.my.mail", "ru.pelraro", null, bundle, activity,
                null, null)
    }

    /**
     * Logs the click event with empty parameters, and only when the context does not implement
     * AnalyticsAware.
     */
    @Analytics
    protected fun trackAddAccountClick() {
        val analyticsContext = context
        val params = LinkedHashMap<String, String>()
        if (analyticsContext !is AnalyticsAware) {
            AnalyticsTracker.from(analyticsContext).logEvent("FolderList_New_Account_Click_Action", params)
        }
    }

    /**
     * Records the analytics event first and then starts the add-account flow.
     */
    private inner class AddAccountClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            trackAddAccountClick()
            openAddAccountFlow()
        }
    }

    /**
     * Re-read from CommonDataManager on every access, not cached.
     */
    val isMultiAccountEnabled: Boolean
        get() = CommonDataManager.from(context)
                .isFeatureEnabled(ContentFeature.MULTI_ACCOUNT, context)
}
