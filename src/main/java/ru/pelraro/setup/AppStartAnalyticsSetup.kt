/*
 * Sends a one-time app-start statistic during application setup, retries it after failures and
 * reports each stage to AppStartAnalyticsDelegate. Two values in the default SharedPreferences
 * persist across launches: a sent flag and a failure counter. setUp sends only while the flag is
 * unset and the counter is below three. StatusCallback either marks success or calls scheduleRetry
 * on an error, a cancel or a non-OK status. scheduleRetry bumps the counter and registers a
 * ConnectivityReceiver, which unregisters itself on the first non-NONE network state and sends
 * again.
 */
package ru.pelraro.setup

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import ru.pelraro.MailApplication
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.data.cmd.server.SendAppStartCommand
import ru.pelraro.mailbox.cmd.Command2.CommandCallback
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.analytics.AppStartAnalyticsDelegate
import ru.pelraro.util.network_state.NetworkStateReceiver
import ru.pelraro.utils.Locator
import ru.pelraro.utils.safeutils.SafeReceiverRegistrar

class AppStartAnalyticsSetup : ApplicationSetup {

    /**
     * These lateinit fields are assigned in setUp before any send, so the callbacks and receivers
     * can read them.
     */
    private lateinit var context: Context
    private lateinit var prefs: SharedPreferences
    private lateinit var analytics: AppStartAnalyticsDelegate

    override fun setUp(application: MailApplication) {
        context = application
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        analytics = AppStartAnalyticsDelegate(context)
        if (shouldSendAppStart()) {
            analytics.onSendStarted(AppStartAnalyticsDelegate.SendReason.INITIAL)
            sendAppStartStat()
        } else {
            analytics.onSendSkipped()
        }
    }

    /**
     * Each failure adds one to the counter, so at most three failed sends happen in total across
     * launches: counts 0, 1 and 2 allow a send, and 3 stops it.
     */
    private fun shouldSendAppStart(): Boolean {
        return !prefs.getBoolean(SEND_APP_START_PREF, false)
                && prefs.getInt(SEND_APP_START_COUNTER, 0) < DEFAULT_RETRIES_COUNT
    }

    private fun incrementRetries() {
        // apply() updates the in-memory value at once, so the shouldSendAppStart check right after
        // this call sees the new count.
        prefs.edit().putInt(SEND_APP_START_COUNTER, prefs.getInt(SEND_APP_START_COUNTER, 0) + 1).apply()
    }

    private fun markAppStartSent() {
        prefs.edit().putBoolean(SEND_APP_START_PREF, true).apply()
    }

    private fun sendAppStartStat() {
        val command = SendAppStartCommand(context)
        // The callback is observed on the main-thread command context.
        command.execute(Locator.locate(context, ArbiterContext::class.java)).observe(CommandContext.mainThread(), StatusCallback())
    }

    private fun scheduleRetry() {
        incrementRetries()
        if (shouldSendAppStart()) {
            SafeReceiverRegistrar.from(context)
                    .register(ConnectivityReceiver(context),
                            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                    .perform()
        } else {
            analytics.onSendFailed(AppStartAnalyticsDelegate.ErrorReason.RETRY_LIMIT)
        }
    }

    private inner class StatusCallback : CommandCallback<Any> {
        override fun onDone(o: Any?) {
            // The result is cast to CommandStatus, and anything other than OK counts as an error.
            handleStatus(o as CommandStatus<*>)
        }

        private fun handleStatus(status: CommandStatus<*>) {
            if (status is CommandStatus.OK<*>) {
                markAppStartSent()
                analytics.onSendSucceeded()
            } else {
                analytics.onSendFailed(AppStartAnalyticsDelegate.ErrorReason.ERROR)
                scheduleRetry()
            }
        }

        override fun onCancelled() {
            analytics.onSendFailed(AppStartAnalyticsDelegate.ErrorReason.CANCELLED)
            scheduleRetry()
        }

        override fun onError(ex: Exception) {
            analytics.onSendFailed(AppStartAnalyticsDelegate.ErrorReason.EXCEPTION)
            scheduleRetry()
        }
    }

    private inner class ConnectivityReceiver(context: Context) : NetworkStateReceiver(context) {

        override fun onNetworkStateChanged(state: NetworkStateReceiver.NetworkState) {
            // Unregistering before sending means one receiver causes at most one resend. A further
            // failure registers a new receiver.
            if (state != NetworkStateReceiver.NetworkState.NONE) {
                SafeReceiverRegistrar.from(context)
                        .unregister(this)
                        .perform()
                analytics.onSendStarted(AppStartAnalyticsDelegate.SendReason.RETRY)
                sendAppStartStat()
            }
        }
    }

    companion object {
        private val SEND_APP_START_PREF = "send_app_start_stat"
        private val SEND_APP_START_COUNTER = "send_app_start_start_retries"
        private val DEFAULT_RETRIES_COUNT = 3
    }
}
