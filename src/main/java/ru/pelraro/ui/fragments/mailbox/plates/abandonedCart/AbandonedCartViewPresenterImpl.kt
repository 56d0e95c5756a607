/*
 * Decides whether the abandoned-cart plate can be shown for a letter, builds its model, and reacts
 * to the plate's user actions and payment status changes, sending an analytics event for each
 * action. clear and release pull payment metadata from infoProvider into the inherited
 * paymentsMeta, and every visual change goes to the view controls. The expanded flag travels
 * between the inherited stateBundle and the Bundles passed in from outside. A single flag in
 * default SharedPreferences, once cleared by update, stops pulsar promotion for every later plate.
 * The tracking helpers read merchant, message, status and account at call time, so they reflect
 * the current metadata.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.annotation.Keep
import android.text.TextUtils
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.MailPaymentsMeta.Status
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.PaymentStatusHandler
import ru.pelraro.ui.fragments.mailbox.plates.PlateView

class AbandonedCartViewPresenterImpl(
        private val view: AbandonedCartView2.AbandonedCartControls,
        private val infoProvider: PlateView.PlateData,
        private val context: Context
):PaymentStatusHandler(), AbandonedCartView2 {

    /**
     * Default preferences are app-wide, so the pulsar flag stored here is shared by every
     * abandoned-cart plate.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getControls(): PlateView.PlateControls = getView()

    fun getView() = view

    fun getContext() = context

    @Analytics
    private fun renderModel(model: AbandonedCartViewModel) {
        view.showModel(model)
        context.track("AbandonedCartView_shown_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    /**
     * Narrows the inherited check: metadata with a blank amount, description or linkReceipt is
     * rejected even if the parent accepts it.
     */
    override fun isPaymentAvailable(meta: MailPaymentsMeta) = super.isPaymentAvailable(meta)
            && !meta.amount.isNullOrBlank()
            && !meta.description.isNullOrBlank()
            && !meta.linkReceipt.isNullOrBlank()

    override fun clear() {
        // Reloads the metadata before rendering; when it is null or not available, nothing is
        // rendered and no shown event is tracked.
        paymentsMeta = infoProvider.paymentsMeta
        paymentsMeta?.let { meta ->
            if (isPaymentAvailable(meta)) {
                // The elvis returns only turn the nullable fields into non-null locals;
                // isPaymentAvailable above has already rejected null or blank values.
                val amount = meta.amount ?: return
                val description = meta.description ?: return

                val status = meta.status
                // The cart counts as enabled once a paid-receipt link is present; a null or blank
                // linkReceiptPaid gives false.
                val isCartEnabled = !meta.linkReceiptPaid.isNullOrBlank()
                // Uses the expanded flag copied in by saveState, or false when none was stored.
                val isCartVisible = stateBundle.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false)

                renderModel(AbandonedCartViewModel(amount, description, status, isCartEnabled, isCartVisible))
            }
        }
    }

    @Analytics
    private fun trackExpanded() {
        view.hideAction()
        context.track("AbandonedCartView_expanded_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    @Analytics
    private fun trackCollapsed() {
        view.showAction()
        context.track("AbandonedCartView_collapsed_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    @Analytics
    override fun setCartVisible(visible: Boolean) {
        // With no metadata nothing is opened, but the buy event below is still sent.
        paymentsMeta?.run {
            showPaymentUrl(paymentURL)
            if(visible){
                // When visible is true, the click is also tracked as a pulsar click, and update
                // clears the stored promotion flag, so the pulsar is not offered again.
                trackPulsarClicked()
                update()
            }
        }
        // pulsar_in_button records the visible argument, either true or false.
        context.track("AbandonedCartView_buy_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true),
                EventParam("pulsar_in_button", visible.toString()))
    }

    @Analytics
    override fun onCartUpdated() {
        paymentsMeta?.run {
            linkReceipt?.let { view.showMessage(it) }
        }
        context.track("AbandonedCartView_show_order_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    @Analytics
    override fun onPlateClosed() {
        // Hands the click back to the data provider; this method itself only adds the event.
        infoProvider.onPaymentClick()
        context.track("AbandonedCartView_update_status_clicked_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    @Analytics
    override fun onAppear() {
        paymentsMeta?.run {
            linkReceiptPaid?.let { view.showMessage(it) }
        }
        context.track("AbandonedCartView_show_payment_receipt_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    @Analytics
    override fun onDisappear() {
        paymentsMeta?.run {
            // Opens detailedURL through the same path as the payment link, including the optional
            // testing parameter.
            showPaymentUrl(detailedURL)
        }
        context.track("AbandonedCartView_find_out_more_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    @Analytics
    private fun trackPulsarShown() {
        context.track("AbandonedCartPulsar_View",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    @Analytics
    private fun trackPulsarClicked() {
        context.track("AbandonedCartPulsarClicked_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("status", getPaymentStatus().toString()),
                EventParam("account", getAccount().toString(), extendedOnly = true))
    }

    override fun onPlateShown() {
        // The controls are reset and the pulsar view event is tracked only when promotion applies.
        if (shouldPromotePulsar()) {
            view.reset()
            trackPulsarShown()
        }
    }

    override fun hidePlate() {
        // view.isEnabled picks the direction: when true, the action is shown again and a collapse
        // is tracked; otherwise the action is hidden and an expansion is tracked.
        if (view.isEnabled) {
            trackCollapsed()
        } else {
            trackExpanded()
        }
    }

    /**
     * Writes into the given Bundle: a visible view's isEnabled is copied into stateBundle first,
     * otherwise the value already held there is used, false if none.
     */
    override fun restoreState(out: Bundle) {
        if (view.isVisible) {
            stateBundle.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, view.isEnabled)
        }
        out.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED,
                stateBundle.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false))

    }

    override fun saveState(state: Bundle) {
        // Reads the expanded flag from the given Bundle into stateBundle, defaulting to false, for
        // clear to use when building the model.
        stateBundle.putBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED,
                state.getBoolean(EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED, false))
    }

    override fun release() {
        // Status is re-applied only while the view is visible; otherwise paymentsMeta is not
        // reloaded, so the previous status used for the next comparison stays as it was.
        if (view.isVisible) {
            // Taken before reloading, so the old and new status can be compared.
            val prevStatus = paymentsMeta?.status

            paymentsMeta = infoProvider.paymentsMeta
            paymentsMeta?.run {
                if (isPaymentAvailable(this)) {
                    when (status) {
                        Status.DEFAULT -> view.showDefaultState()
                        Status.AWAITING -> view.showAwaitingState()
                        // Success enables the cart only when a paid-receipt link is present.
                        Status.SUCCESS -> view.setCartEnabled(!linkReceiptPaid.isNullOrBlank())
                        Status.ERROR -> {
                            view.showDefaultState()
                            // The failure message appears only on the transition into ERROR, so
                            // repeated reloads that still report ERROR do not show it again.
                            if (prevStatus != Status.ERROR) {
                                view.showMessageRes(R.string.mailview_plate_payment_failed)
                            }
                        }
                    }
                    // A first load (prevStatus null) and an unchanged status send no event; for
                    // example, AWAITING to SUCCESS sends from=AWAITING and to=SUCCESS.
                    if(prevStatus != null && prevStatus != status) {
                        trackStatusChanged(prevStatus, status)
                    }
                }
            }

        }
    }

    @Analytics
    private fun trackStatusChanged(from: Status, to: Status) {
        context.track("AbandonedCart_status_changed_Action",
                EventParam("company", getMerchantId().toString()),
                EventParam("messageId", getMessageId().toString(), extendedOnly = true),
                EventParam("account", getAccount().toString(), extendedOnly = true),
                EventParam("from", from.toString()),
                EventParam("to", to.toString()))
    }

    override fun getPlateTitle(): String = PayFromLetterPlate.ABANDONED_CART_VIEW.configName

    override fun getPlateUrl(): String? = paymentsMeta?.merchantId

    override fun update() {
        // Once this false value is stored, shouldPromotePulsar returns false from then on.
        prefs.edit().putBoolean(NEED_TO_PROMOTE_WITH_PULSAR, false).apply()
    }

    private fun showPaymentUrl(url: String) {
        // Appends the testing parameter with an & separator when the string resource is non-empty,
        // otherwise passes url unchanged; the second argument falls back to an empty string when
        // linkReceipt is null.
        var confirmPaymentUrl = url
        val testingConfirmParameter = context.getString(R.string.pay_for_receipt_testing_get_parameter)
        if (!TextUtils.isEmpty(testingConfirmParameter)) {
            confirmPaymentUrl += "&$testingConfirmParameter"
        }
        view.showCartDialog(confirmPaymentUrl, paymentsMeta?.linkReceipt ?: "")
    }

    @Keep
    private fun getMerchantId() = paymentsMeta?.merchantId ?: "unknown"

    @Keep
    private fun getMessageId() = infoProvider.paymentId

    /**
     * Typed Any because the result is either a Status or the string "UNKNOWN" when there is no
     * metadata.
     */
    @Keep
    private fun getPaymentStatus(): Any = paymentsMeta?.status ?: "UNKNOWN"

    @Keep
    private fun getAccount() = CommonDataManager.from(context).mailboxContext.profile.login

    private fun shouldPromotePulsar(): Boolean {
        // Missing metadata is treated as DEFAULT, so the pulsar can still be promoted before any
        // status arrives.
        val paymentsStatus = paymentsMeta?.status ?: Status.DEFAULT
        return (paymentsStatus == Status.DEFAULT || paymentsStatus == Status.ERROR)
                && isPromotedByPulsar()
                && prefs.getBoolean(NEED_TO_PROMOTE_WITH_PULSAR, true)
    }

    private fun isPromotedByPulsar(): Boolean =
            ConfigurationRepository.from(context).configuration.promotedByPulsarPlates.any {
                // An empty merchantIds list matches every merchant; otherwise the current merchant
                // id, or "unknown" without metadata, must be listed.
                it.plate == PayFromLetterPlate.ABANDONED_CART_VIEW &&
                        (it.merchantIds.isEmpty() || it.merchantIds.contains(getMerchantId()))
            }

    // Every parameter goes to the extended event; parameters not marked extendedOnly also go to the short one.
    private fun Context.track(eventName: String, vararg params: EventParam) {
        val shortParams = LinkedHashMap<String, String>()
        val allParams = LinkedHashMap<String, String>()
        for (param in params) {
            // A repeated name keeps the later value, and LinkedHashMap keeps the parameters in
            // call order.
            allParams[param.name] = param.value
            if (!param.extendedOnly) {
                shortParams[param.name] = param.value
            }
        }
        // Events are sent only when the context does not implement AnalyticsAware; the same event
        // name goes to both sendEvent and trackDetailedEvent.
        if (this !is AnalyticsAware) {
            val tracker: AnalyticsTracker = AnalyticsTracker.from(this)
            tracker.sendEvent(eventName, shortParams)
            tracker.trackDetailedEvent(eventName, allParams)
        }
    }

    /**
     * extendedOnly defaults to false, so a parameter goes to both maps unless it is marked.
     */
    private class EventParam(val name: String, val value: String, val extendedOnly: Boolean = false)

    companion object {
        /**
         * The same key is used in stateBundle and in the Bundles passed to saveState and
         * restoreState.
         */
        private const val EXTRA_IS_ABANDONED_CART_VIEW_CONTENT_EXPANDED = "extra_is_abandoned_cart_view_content_expanded"
        /**
         * Key in default SharedPreferences; while it is absent, promotion is still allowed because
         * reads default to true.
         */
        private const val NEED_TO_PROMOTE_WITH_PULSAR = "need_to_promote_abandoned_cart_view_with_pulsar_in_button"
    }
}
