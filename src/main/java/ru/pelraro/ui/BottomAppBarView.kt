package ru.pelraro.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.util.LinkedHashMap
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.view.toolbar.bottom.BottomToolbarCallbacks
import ru.pelraro.ui.presenter.BottomAppBarPresenter
import ru.pelraro.ui.writemail.WriteActivity
import ru.pelraro.utils.Locator

/**
 * Bottom bar with unread counter, profile avatar, compose button and swipe gestures for accounts
 * and folders. State changes come from the presenter.
 */
class BottomAppBarView(private val activity: Activity,
                       lifecycle: Lifecycle,
                       accessProcessorState: AccessProcessorState,
                       private val accountSelectionListener: AccountSelectionListener,
                       accessibilityErrorDelegate: ErrorDelegate?) : BottomToolbarCallbacks, BottomAppBarPresenter.View {
    private val imageLoaderRepository: ImageLoaderRepository  = Locator.from(activity).locate(ImageLoaderRepository::class.java)
    private val commonDataManager: CommonDataManager = CommonDataManager.from(activity)
    private val presenter: BottomAppBarPresenter =
            Locator.from(activity)
                    .locate(PresenterFactory::class.java)
                    .createBottomAppBarPresenter(this, lifecycle, accessProcessorState, accountSelectionListener, accessibilityErrorDelegate)
    /**
     * Set in attach, so the setters below throw if called before attach.
     */
    private lateinit var counter: TextView
    private lateinit var profileIcon: ImageView
    private lateinit var unreadMessagesSensor: ImageView

    override fun clear() {
        presenter.clearView()
    }

    override fun setUnreadSensorVisibility(visibility: Int) {
        unreadMessagesSensor.visibility = visibility
    }

    /**
     * The id is shown as the counter value.
     */
    override fun setItemId(id: Long) = updateCounter(id)

    override fun showProfile(login: String) {
        imageLoaderRepository.getImageLoader(login).loadAvatar(profileIcon, null, activity.applicationContext)
    }

    override fun openComposeScreen() {
        activity.startActivity(WriteActivity.createIntent(activity.getString(R.string.action_new_mail)).addCategory(Intent.CATEGORY_DEFAULT))
    }

    /**
     * Inflates bottom_app_bar into the coordinator layout first; every lookup below depends on the
     * inflated views.
     */
    override fun attach(root: View, activity: Activity, navDrawerResolver: NavDrawerResolver) {
        val inflater = activity.layoutInflater
        val container = root.findViewById<View>(R.id.coordinator_layout) as ViewGroup

        inflater.inflate(R.layout.bottom_app_bar, container)
        profileIcon = root.findViewById(R.id.button_profile)

        val bottomAppBar = root.findViewById<HiddenBottomCoordinator>(R.id.coordinator_bottom_app_bar)

        // Left and right swipes switch to the previous or next account
        val swipeOnBottom = GestureCallbacks()
        swipeOnBottom.setOnSwipe {
            trackAccountInvoke("swipe")
            navDrawerResolver.showAccountDrawer()
        }

        swipeOnBottom.setOnLeft {
            trackSwipeAccount("left")
            selectPreviousAccount()
        }

        swipeOnBottom.setOnRight {
            trackSwipeAccount("right")
            selectNextAccount()
        }

        bottomAppBar.removeSwipeCallback(swipeOnBottom)

        val swipeOnTop = GestureCallbacks()
        swipeOnTop.setOnSwipe {
            trackFoldersInvoke("swipe")
            navDrawerResolver.openNavigationDrawer()
        }

        bottomAppBar.addSwipeCallback(swipeOnTop)

        root.findViewById<View>(R.id.bottom_hamburger).setOnClickListener {
            trackFoldersInvoke("button")
            navDrawerResolver.openNavigationDrawer()
        }

        root.findViewById<View>(R.id.fab).setOnClickListener { v -> presenter.openCompose() }

        root.findViewById<View>(R.id.bottom_profile).setOnClickListener {
            trackAccountInvoke("button")
            navDrawerResolver.showAccountDrawer()
        }

        counter = root.findViewById(R.id.bottom_counter)
        unreadMessagesSensor = root.findViewById(R.id.unread_messages_sensor)
    }

    @Analytics
    private fun trackFoldersInvoke(from: String) {
        val context = this.context
        val params = LinkedHashMap<String, String>()
        params["from"] = from
        // Events are sent only when the context is not AnalyticsAware.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("BottomAppBar_Folders_Invoke_Action", params)
        }
    }

    @Analytics
    private fun trackAccountInvoke(from: String) {
        val context = this.context
        val params = LinkedHashMap<String, String>()
        params["from"] = from
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("BottomAppBar_Account_Invoke_Action", params)
        }
    }

    @Analytics
    private fun trackSwipeAccount(side: String) {
        val context = this.context
        val params = LinkedHashMap<String, String>()
        params["side"] = side
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("BottomAppBar_Swipe_Account_Action", params)
        }
    }

    @get:Keep
    private val context: Context
        get() = activity

    /**
     * Returns the active profile's index and the profile list. The index is -1 when the profile is
     * not in the list; login!! throws when there is no active login.
     */
    private fun findCurrentAccountPosition(): Pair<Int, List<MailboxProfile>> {
        val login = commonDataManager.getActiveLogin()
        val profile = commonDataManager.getMailboxProfile(login!!)
        val profiles = commonDataManager.getMailboxProfiles()
        val position = profiles.indexOf(profile)
        return Pair(position, profiles)
    }

    private fun selectNextAccount() {
        val value = findCurrentAccountPosition()
        val currentPosition = value.first
        val profiles = value.second

        // Wraps forward: with 3 profiles, position 2 goes to 0. Position -1 also goes to index 0.
        if (currentPosition < profiles.size - 1) {
            accountSelectionListener.onAccountSelected(commonDataManager.getMailboxProfiles()[currentPosition + 1])
        } else {
            accountSelectionListener.onAccountSelected(commonDataManager.getMailboxProfiles()[0])
        }
    }

    private fun selectPreviousAccount() {
        val value = findCurrentAccountPosition()
        val currentPosition = value.first
        val profiles = value.second

        // Wraps backward: position 0 goes to the last profile, size - 1. With an empty list this
        // index is -1 and throws.
        if (currentPosition - 1 >= 0) {
            accountSelectionListener.onAccountSelected(commonDataManager.getMailboxProfiles()[currentPosition - 1])
        } else {
            accountSelectionListener.onAccountSelected(commonDataManager.getMailboxProfiles()[profiles.size - 1])
        }
    }

    /**
     * Display is capped: 1000 shows "999+". Zero hides the counter, and any other value shows it.
     */
    fun updateCounter(num: Long) {
        counter.text = if (num > 999) "999+" else "$num"
        if (num != 0L) {
            if (counter.visibility == View.GONE)
                counter.visibility = View.VISIBLE
        } else {
            counter.visibility = View.GONE
        }
    }
}
