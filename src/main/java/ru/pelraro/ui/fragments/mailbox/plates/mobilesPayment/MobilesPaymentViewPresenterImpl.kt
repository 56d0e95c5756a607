/*
 * Decides whether the mobile payment plate can be shown, builds its model from the mail's payment
 * metadata and reacts to the plate's clicks, reporting each action to analytics. clear pulls
 * paymentsMeta from the data provider and, when threshold, phone and logo are all non-blank, calls
 * back the view; setPaymentEnabled and the analytics helpers later read that same paymentsMeta.
 * Pulsar promotion needs both the remote configuration and a shared preference that defaults to
 * true and is switched to false by update, after which the overlay is not offered again. The
 * expanded state lives in stateBundle and is copied to and from the fragment's saved Bundle.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.annotation.Keep
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.PaymentStatusHandler
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentView2.MobilesPaymentControls
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "MobilesPaymentViewPresenterImpl", logLevel = Level.D)
internal class MobilesPaymentViewPresenterImpl(val view: MobilesPaymentControls, private val infoProvider: PlateView.PlateData, private val context: Context)
    : PaymentStatusHandler(), MobilesPaymentView2 {

    /**
     * The app's default preferences, so the promotion flag persists across launches and is shared
     * by every instance of this presenter.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    companion object {
        private const val EXTRA_IS_EXPANDED = "extra_is_mobiles_payment_view_content_expanded"
        private const val KEY_NEED_PROMOTE_WITH_PULSAR = "need_to_promote_mobiles_payment_view_with_pulsar_in_button"
    }

    val appContext: Context
        get() = context

    override fun getControls(): PlateView.PlateControls = view

    /**
     * A null or blank value in any of the three fields makes the plate unavailable; for example, a
     * phone of "  " fails.
     */
    override fun isPaymentAvailable(meta: MailPaymentsMeta): Boolean {
        return super.isPaymentAvailable(meta)
                && meta.rechargeThreshold?.isNotBlank() ?: false
                && meta.phone?.isNotBlank() ?: false
                && meta.providerLogo?.isNotBlank() ?: false
    }

    override fun clear() {
        paymentsMeta = infoProvider.paymentsMeta
        paymentsMeta?.run {
            if (isPaymentAvailable(this)) {
                // Collapsed is the default when no expansion state was stored.
                val isExpanded = stateBundle.getBoolean(EXTRA_IS_EXPANDED, false)
                // Each elvis return leaves clear without calling the view if that field is null.
                showPaymentView(MobilesPaymentViewModel(
                        (rechargeThreshold ?: return),
                        (phone ?: return),
                        (providerLogo ?: return),
                        isExpanded))
            }
        }
    }

    @Analytics
    private fun showPaymentView(paymentViewModel: MobilesPaymentViewModel) {
        view.showPaymentInfo(paymentViewModel)
        sendAnalytics("MobilesPaymentView_shown_Action")
    }

    /**
     * Persistently turns off pulsar promotion for every later plate, not just this one.
     */
    override fun update() {
        preferences.edit().putBoolean(KEY_NEED_PROMOTE_WITH_PULSAR, false).apply()
    }

    override fun onPlateShown() {
        // view.reset is what adds the overlay to the plate.
        if (shouldPromotePulsar()) {
            view.reset()
            trackPulsarView()
        }
    }

    /**
     * view.isEnabled is the value restoreState stores as the expanded flag, so an expanded plate
     * gets showAction plus a collapsed event, and otherwise hideAction plus an expanded event.
     */
    override fun hidePlate() {
        if (view.isEnabled) {
            trackCollapsed()
        } else {
            trackExpanded()
        }
    }

    @Analytics
    private fun trackExpanded() {
        view.hideAction()
        sendAnalytics("MobilesPaymentView_expanded_Action")
    }

    @Analytics
    private fun trackCollapsed() {
        view.showAction()
        sendAnalytics("MobilesPaymentView_collapsed_Action")
    }

    @Analytics
    override fun setPaymentEnabled(enabled: Boolean) {
        // Without metadata nothing is opened and no pulsar tracking happens, but the refill event
        // below is still sent.
        paymentsMeta?.apply {
            // The delegate opens this URL in AuthorizedWebViewActivity.
            view.showPaymentError(paymentURL)
            if (enabled) {
                trackPulsarClicked()
                // Paying through the overlay also ends the promotion for good.
                update()
            }
        }
        // The parameter is "true" for a click through the overlay and "false" for the plain refill
        // button.
        sendAnalytics("MobilesPaymentView_refill_Action",
                "pulsar_in_button" to enabled.toString())
    }

    @Analytics
    private fun trackPulsarView() {
        sendAnalytics("MobilesPaymentViewPulsar_View")
    }

    @Analytics
    private fun trackPulsarClicked() {
        sendAnalytics("MobilesPaymentViewPulsarClicked_Action")
    }

    private fun sendAnalytics(action: String, vararg params: Pair<String, String>) {
        val analyticsContext = appContext
        // For instance, with the pair "pulsar_in_button" to "true", eventParams ends up with
        // company and pulsar_in_button, while logParams holds company, messageId, account and
        // pulsar_in_button.
        val eventParams = LinkedHashMap<String, String>()
        val logParams = LinkedHashMap<String, String>()
        // company and the extra params go to both maps, messageId and account only to the log params
        val company = getMerchantId().toString()
        logParams["company"] = company
        eventParams["company"] = company
        logParams["messageId"] = getMessageId().toString()
        // A missing login becomes the string "null".
        logParams["account"] = getAccount().toString()
        for ((key, value) in params) {
            logParams[key] = value
            eventParams[key] = value
        }
        // When the application context is AnalyticsAware, neither the event nor the log entry is
        // sent from here.
        if (analyticsContext !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(analyticsContext)
            tracker.sendEvent(action, eventParams)
            tracker.logEvent(action, logParams)
        }
    }

    override fun restoreState(out: Bundle) {
        if (view.isVisible()) {
            // The current expansion is recorded only while the plate is visible; otherwise the
            // last stored value is kept.
            stateBundle.putBoolean(EXTRA_IS_EXPANDED, view.isEnabled)
        }
        out.putBoolean(EXTRA_IS_EXPANDED, stateBundle.getBoolean(EXTRA_IS_EXPANDED, false))
    }

    override fun saveState(state: Bundle) {
        // A bundle without the key resets the stored state to collapsed.
        stateBundle.putBoolean(EXTRA_IS_EXPANDED, state.getBoolean(EXTRA_IS_EXPANDED, false))
    }

    override fun getPlateTitle(): String = PayFromLetterPlate.MOBILES_PAYMENT_VIEW.configName

    override fun getPlateUrl(): String? = paymentsMeta?.merchantId

    /**
     * Проверка, нужно ли анимировать виджет для первого показа его пользователю
     */

    private fun shouldPromotePulsar(): Boolean {
        // Configuration and preference must both agree; the preference defaults to true, so a
        // fresh install promotes the plate.
        return isPromotedByPulsar()
                && preferences.getBoolean(KEY_NEED_PROMOTE_WITH_PULSAR, true)
    }

    /**
     * Проверка, нужно ли пульсировать данный виджет в конфиге
     */

    private fun isPromotedByPulsar(): Boolean {
        return ConfigurationRepository.from(context).configuration.promotedByPulsarPlates
                .any {
                    it.plate == PayFromLetterPlate.MOBILES_PAYMENT_VIEW
                            && (it.merchantIds.isEmpty() || it.merchantIds.contains(getMerchantId()))
                }
    }

    override fun onAppear() {
        //nothing
    }

    override fun onDisappear() {
        //nothing
    }

    override fun release() {
        //nothing
    }

    override fun onPlateClosed() {
        //nothing
    }

    @Keep
    private fun getMerchantId() = paymentsMeta?.merchantId ?: "unknown"

    @Keep
    private fun getMessageId(): String = infoProvider.paymentId

    @Keep
    private fun getAccount(): String? {
        // The login of the current mailbox profile, which is used only in the analytics log
        // parameters.
        return CommonDataManager.from(context).mailboxContext.profile.login
    }
}
