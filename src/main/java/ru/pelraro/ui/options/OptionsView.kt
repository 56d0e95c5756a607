/*
 * Drives the options screen header and list: a restore-by-code button whose visibility follows the
 * current mailbox, a settings button, and a feedback entry in the options list. The view
 * subscribes to the data manager as a mailbox listener, and registerListener and
 * unregisterListener bracket that subscription. bindHeader has to run before any refresh, because
 * the restore button reference stays null until then and updates are silently skipped. Clicks
 * reach openSettings and restoreByCode through inner listener classes. Analytics events are logged
 * only when the context is not AnalyticsAware.
 */
package ru.pelraro.ui.options

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.navigation.NavigationObserver
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.NavigationTarget
import ru.pelraro.logic.promo.PromoSettings
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.ui.fragments.adapter.AdapterItemWrapper
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryProvider
import ru.pelraro.ui.fragments.adapter.OptionItemsAdapter
import ru.pelraro.ui.fragments.settings.SettingsActivity
import ru.pelraro.ui.fragments.utils.ActivityActionRunner
import ru.pelraro.ui.writemail.WriteActivity
import ru.pelraro.utils.Locator

open class OptionsView(val context: Context, val activity: Activity, val dataManager: DataManager) : DataManager.MailboxListener {

    /**
     * Located once at construction. It supplies the settings highlight state and is told when
     * settings are opened.
     */
    private val promoManager: PromoSettings = Locator.from(context).locate(PromoSettings::class.java)
    /**
     * Stays null until bindHeader runs, and every update reaches it through a safe call.
     */
    private var restoreButton: ImageButton? = null

    fun bindHeader(header: View) {
        restoreButton = header.findViewById(R.id.restore_key)
    }

    fun registerListener() {
        dataManager.addMailboxListener(this)
    }

    fun refreshRestoreButton() {
        updateRestoreButton()
    }

    /**
     * The analytics event is logged before onSettingsOpened is called, so the recorded highlight
     * flag is the one read before that call.
     */
    fun openSettings() {
        trackSettingsOpened()
        promoManager.onSettingsOpened()
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    @Analytics
    fun restoreByCode(login: String) {
        // The restore URL comes from the current configuration. The login goes into the navigation
        // target's arguments under "account_login" before the navigator resolves the URL, and the
        // result is observed on the main thread.
        val url = ConfigurationRepository.from(context).configuration.restoreByCodeUrl
        val welcomeArgs = NavigationTarget(activity)

        welcomeArgs.arguments.putString("account_login", login)
                .apply { Locator.from(context)
                        .locate(Navigator::class.java)
                        .resolve(url)
                        .observe(CommandContext.mainThread(), NavigationObserver(welcomeArgs))
                }
        // The click event is recorded after navigation has been started.
        val params = LinkedHashMap<String, String>()
        params["Action"] = "click"
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).logEvent("RestoreByCode_Action", params)
        }
    }

    fun sendFeedback() {
        // The feedback compose screen is started through the activity action runner rather than
        // directly, with the feedback action string passed to the intent factory.
        ActivityActionRunner.from(activity)
                .setAction(Runnable {
                    activity.startActivity(WriteActivity.createFeedbackIntent(context.getString(R.string.action_feedback))
                            .addCategory(Intent.CATEGORY_DEFAULT))
                })
                .execute()
    }

    fun unregisterListener() {
        dataManager.removeMailboxListener(this)
    }

    fun setupAdapter(optionAdapter: FolderSectionListAdapter) {
        // Adds one item to the options list, whose factory's feedback action first logs the click
        // and then opens the feedback screen.
        OptionItemInfoFactoryProvider.from(context)
                .setFeedbackAction(Runnable {
                    trackFeedbackClick(context)
                    sendFeedback()
                }).let { factory ->
                    optionAdapter.add(AdapterItemWrapper.Item(OptionItemsAdapter(context, factory)))
                }
    }

    open fun bindSettingsButton(header: View, optionsAdapter: FolderSectionListAdapter) {
        // Subclasses may override this. The base version only wires the settings image button to
        // openSettings.
        header.findViewById<ImageView>(R.id.open_settings_screen_btn).setOnClickListener(SettingsClickListener())
    }

    /**
     * Each mailbox switch re-evaluates whether restore by code is offered for the new mailbox.
     */
    override fun onMailboxChanged(context: MailboxContext) {
        updateRestoreButton()
    }

    @Analytics
    private fun trackSettingsOpened () {
        val params = LinkedHashMap<String, String>()
        // The highlight flag is logged as the string "true" or "false".
        params["highlighted"] = isSettingsHighlighted()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).logEvent("OpenSettings_Action", params)
        }
    }

    private fun updateRestoreButton() {
        val profile = dataManager.mailboxContext.profile
        // When the mailbox has no profile, the button keeps whatever state it had before.
        profile?.let {
            setRestoreButtonVisible(dataManager.mailboxContext, profile.login)
        }
    }

    private fun setRestoreButtonVisible(mailboxContext: MailboxContext, login: String) {
        // If the feature is supported, the button is shown with a listener bound to this login.
        // Otherwise it is hidden, so switching to an account without the feature hides it.
        if (mailboxContext.isFeatureSupported(ContentFeature.RESTORE_BY_CODE, context)) {
            restoreButton?.run {
                visibility = View.VISIBLE
                setOnClickListener(LoginClickListener(login))
            }
        } else restoreButton?.visibility = View.GONE
    }

    @Analytics
    fun trackFeedbackClick(context: Context) {
        val params = LinkedHashMap<String, String>()
        // This event carries no parameters and checks the context passed in, not the view's own
        // context.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).logEvent("Feedback_Click_Action", params)
        }
    }

    @Keep
    private fun isSettingsHighlighted() = promoManager.needHighlightFieldOnSettings().toString()

    /**
     * The login is captured when the button is bound. A later mailbox change replaces the listener
     * with one for the new login.
     */
    private inner class LoginClickListener(private val login: String) : View.OnClickListener {

        override fun onClick(view: View) {
            restoreByCode(login)
        }
    }

    private inner class SettingsClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            openSettings()
        }
    }
}
