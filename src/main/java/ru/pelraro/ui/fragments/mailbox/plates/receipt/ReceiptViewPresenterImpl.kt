/*
 * Drives a receipt plate inside a mail message: it reads payment metadata from a
 * ReceiptView2.ReceiptData provider, turns it into a ReceiptViewModel or direct calls on the
 * ReceiptView2.ReceiptControls view, and reports each user action to analytics. The inherited
 * paymentsMeta is the shared state, and only clear() and release() reload it from the provider.
 * Every other handler reads that cached copy, so a handler that runs before the first reload
 * reports "unknown" or "UNKNOWN" values. The expanded flag travels through the inherited
 * stateBundle: restoreState fills it, clear() reads it, and saveState copies it back out. Shared
 * preferences hold two switches: whether the explanatory text for a given receipt is still shown,
 * and whether the pay button may still be promoted with a pulsar.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.annotation.Keep
import android.support.annotation.StringRes
import android.text.TextUtils

import com.my.mail.R

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.helpers.HelperType
import ru.pelraro.logic.plates.StorageProviderImpl
import ru.pelraro.ui.fragments.mailbox.plates.PaymentStatusHandler
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "ReceiptViewPresenterImpl")
class ReceiptViewPresenterImpl(val view: ReceiptView2.ReceiptControls, private val receiptInfoProvider: ReceiptView2.ReceiptData, val context: Context) : PaymentStatusHandler(), ReceiptView2 {

    companion object {

        private val LOG = Log.getLog(ReceiptViewPresenterImpl::class.java)
    }

    /**
     * Holds the per-receipt key built by lawyersTextKey() and the single promotion key cleared by
     * update().
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getControls(): PlateView.PlateControls {
        return view
    }

    /**
     * Available only when the base check passes and both amount and receiver are non-null and not
     * blank. For example, amount "100" with receiver "" gives false.
     */
    override fun isPaymentAvailable(meta: MailPaymentsMeta): Boolean {
        if (super.isPaymentAvailable(meta)) {
            return meta.takeIf { !it.amount.isNullOrBlank() }
                    ?.takeIf { !it.receiver.isNullOrBlank() } != null
        }
        return false
    }

    /**
     * Reloads paymentsMeta from the provider and renders the full receipt only if the payment is
     * available. Otherwise the view is left as it was.
     */
    override fun clear() {
        paymentsMeta = receiptInfoProvider.paymentsMeta
        paymentsMeta?.takeIf { isPaymentAvailable(it) }?.let {
            // These early returns cannot fire after isPaymentAvailable, which already rejected a
            // null amount or receiver. They only narrow the types to non-null.
            val merchantAmount = it.amount ?: return
            val paymentPeriod = it.period
            val payer = it.payer
            val merchantName = it.receiver ?: return
            val receiptButtonTextRes = getReceiptButtonTextRes(it)
            val paymentStatus = it.status
            // True only for a non-null, non-blank linkReceiptPaid. A null link makes the
            // comparison null, which is not 0, so the flag is false.
            val isLawyersTextContentAvailable = it.linkReceiptPaid?.isNotBlank()?.compareTo(true) == 0
            // Filled by restoreState or saveState; with neither having run, the receipt starts
            // collapsed.
            val isExpanded = stateBundle.getBoolean("extra_is_receipt_view_content_expanded", false)
            showReceipt(ReceiptViewModel(merchantAmount, merchantName, paymentPeriod, payer, receiptButtonTextRes, paymentStatus, isLawyersTextContentAvailable, isExpanded))
        }
    }

    @Analytics
    private fun showReceipt(model: ReceiptViewModel) {
        // The second argument hides the explanatory text once disableLawyersText ran for this
        // receipt or the receipt helper is enabled.
        view.showReceipt(model, isReceiptViewEnabled())
        // params goes to trackEvent with only company and status. fullParams adds messageId and
        // the account login and goes to logEvent. Every tracking method below builds the same
        // pair.
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        // With an AnalyticsAware context nothing is reported from this presenter.
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_shown_Action", params)
            tracker.logEvent("ReceiptView_shown_Action", fullParams)
        }
    }

    /**
     * Runs only for DEFAULT or ERROR status, a matching pulsar configuration and a promotion
     * preference still unset or true. The view is then reset and a view event is logged on each
     * such showing.
     */
    override fun onPlateShown() {
        if (shouldPromotePulsar()) {
            view.reset()
            trackPulsarView()
        }
    }

    override fun hidePlate() {
        // The view's enabled flag picks the branch. Enabled collapses and shows the action;
        // disabled expands and hides it.
        if (view.isEnabled) {
            collapseReceipt()
        } else {
            expandReceipt()
        }
    }

    @Analytics
    private fun expandReceipt() {
        view.hideAction()
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_expanded_Action", params)
            tracker.logEvent("ReceiptView_expanded_Action", fullParams)
        }
    }

    @Analytics
    private fun collapseReceipt() {
        view.showAction()
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_collapsed_Action", params)
            tracker.logEvent("ReceiptView_collapsed_Action", fullParams)
        }
    }

    @Analytics
    override fun setReceiptVisible(isPromotedByPulsar: Boolean) {
        paymentsMeta?.let {
            showReceiptUi(it.paymentURL, it.attachId, it.linkReceipt)
            view.onCloseClick()
            disableLawyersText()
            if (isPromotedByPulsar) {
                trackPulsarClicked()
                update()
            }
        }
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        // Sent in both maps as "true" or "false".
        val pulsarInButton = isPromotedByPulsar.toString()
        fullParams["pulsar_in_button"] = pulsarInButton
        params["pulsar_in_button"] = pulsarInButton
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_pay_Action", params)
            tracker.logEvent("ReceiptView_pay_Action", fullParams)
        }
    }

    @Analytics
    override fun onReceiptUpdated() {
        paymentsMeta?.let { meta ->
            val fileName = meta.attachId
            val link = meta.linkReceipt
            // attachId wins over linkReceipt, so a meta with both shows the attachment title. With
            // neither, only a warning is logged, but the event below is still sent.
            when {
                fileName != null -> view.showReceiptTitle(fileName)
                link != null -> view.showReceiptSubtitle(link)
                else -> LOG.w("Neither linkReceipt nor partId is presented in the MailRuBillMeta!")
            }
        }
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        // "show" when an attachment exists, otherwise "download", even when no linkReceipt exists
        // either.
        val form = getShowReceiptForm()
        fullParams["form"] = form
        params["form"] = form
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_show_receipt_Action", params)
            tracker.logEvent("ReceiptView_show_receipt_Action", fullParams)
        }
    }

    @Analytics
    override fun onPlateClosed() {
        // paymentsMeta is not reloaded here, so the event below still carries the cached status
        // from before the refresh.
        receiptInfoProvider.updatePaymentStatus()
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val form = getShowReceiptForm()
        fullParams["form"] = form
        params["form"] = form
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_update_status_clicked_Action", params)
            tracker.logEvent("ReceiptView_update_status_clicked_Action", fullParams)
        }
    }

    @Analytics
    override fun onAppear() {
        // Shows the paid-receipt link only when both paymentsMeta and linkReceiptPaid are
        // non-null.
        paymentsMeta?.let { it.linkReceiptPaid?.let { link -> view.showMessage(link) } }
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val form = getShowReceiptForm()
        fullParams["form"] = form
        params["form"] = form
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_show_payment_receipt_Action", params)
            tracker.logEvent("ReceiptView_show_payment_receipt_Action", fullParams)
        }
    }

    @Analytics
    override fun onDisappear() {
        paymentsMeta?.let {
            // Same dialog choice as the pay action, but it opens detailedURL instead of
            // paymentURL.
            showReceiptUi(it.detailedURL, it.attachId, it.linkReceipt)
        }
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_find_out_more_Action", params)
            tracker.logEvent("ReceiptView_find_out_more_Action", fullParams)
        }
    }

    @Analytics
    private fun trackPulsarView() {
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptViewPulsar_View", params)
            tracker.logEvent("ReceiptViewPulsar_View", fullParams)
        }
    }

    @Analytics
    private fun trackPulsarClicked() {
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        val paymentStatus = getPaymentStatus().toString()
        fullParams["status"] = paymentStatus
        params["status"] = paymentStatus
        fullParams["account"] = getAccount().toString()
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptViewPulsarClicked_Action", params)
            tracker.logEvent("ReceiptViewPulsarClicked_Action", fullParams)
        }
    }

    override fun saveState(out: Bundle) {
        // The flag is recorded only while the view is visible. A hidden view keeps the last
        // recorded value, and that value is always written to out, or false if none was ever set.
        if (view.isVisible) {
            stateBundle.putBoolean("extra_is_receipt_view_content_expanded", view.isEnabled)
        }
        out.putBoolean("extra_is_receipt_view_content_expanded",
                stateBundle.getBoolean("extra_is_receipt_view_content_expanded", false))
    }

    override fun restoreState(state: Bundle) {
        // The next clear() reads this value to render the receipt expanded or collapsed.
        stateBundle.putBoolean("extra_is_receipt_view_content_expanded",
                state.getBoolean("extra_is_receipt_view_content_expanded", false))
    }

    /**
     * Refreshes a visible plate: it keeps the old status, reloads paymentsMeta and updates only
     * the part of the view tied to the new status. While the view is hidden nothing happens, and
     * paymentsMeta stays as it was.
     */
    override fun release() {
        if (view.isVisible) {
            // Must be read before the reload below, or the old and new status could not differ.
            val oldStatus = paymentsMeta?.status
            paymentsMeta = receiptInfoProvider.paymentsMeta
            paymentsMeta?.takeIf { isPaymentAvailable(it) }?.let {
                when (it.status) {
                    MailPaymentsMeta.Status.SUCCESS -> {
                        // The receipt control is enabled only when a non-blank paid-receipt link
                        // exists.
                        view.setReceiptEnabled(it.linkReceiptPaid?.isNotBlank()?.compareTo(true) == 0)
                    }
                    MailPaymentsMeta.Status.AWAITING -> view.onRetryClick()
                    MailPaymentsMeta.Status.DEFAULT -> view.showMessageResId(getReceiptButtonTextRes(it))
                    MailPaymentsMeta.Status.ERROR -> {
                        view.showMessageResId(getReceiptButtonTextRes(it))
                        // The failure message appears only on entering ERROR, including from a
                        // null old status. ERROR followed by ERROR only refreshes the button text.
                        if (oldStatus != MailPaymentsMeta.Status.ERROR) {
                            view.showMessageRes(R.string.mailview_plate_payment_failed)
                        }
                    }
                    else -> {
                    }
                }
                // No event on the first load, where the old status is null, or when the status is
                // unchanged. For example, AWAITING then SUCCESS sends from=AWAITING and
                // to=SUCCESS.
                if (oldStatus != null && it.status != oldStatus) {
                    trackStatusChanged(oldStatus, it.status)
                }
            }
        }
    }

    @Analytics
    private fun trackStatusChanged(oldStatus: MailPaymentsMeta.Status, newStatus: MailPaymentsMeta.Status?) {
        val params = LinkedHashMap<String, String>()
        val fullParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        fullParams["company"] = merchantId
        params["company"] = merchantId
        fullParams["messageId"] = getMessageId()
        fullParams["account"] = getAccount().toString()
        val from = oldStatus.toString()
        fullParams["from"] = from
        params["from"] = from
        val to = newStatus.toString()
        fullParams["to"] = to
        params["to"] = to
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.trackEvent("ReceiptView_status_changed_Action", params)
            tracker.logEvent("ReceiptView_status_changed_Action", fullParams)
        }
    }

    override fun getPlateTitle(): String = PayFromLetterPlate.RECEIPT_VIEW.configName

    /**
     * Null until paymentsMeta is loaded and carries a merchant id.
     */
    override fun getPlateUrl(): String? = paymentsMeta?.merchantId

    /**
     * The key has no receipt id, so this switches off pulsar promotion for every receipt, not just
     * this one.
     */
    override fun update() {
        preferences.edit().putBoolean("need_to_promote_receipt_view_with_pulsar_in_button", false).apply()
    }

    /**
     * Appends the testing parameter with a leading "&" whenever the string resource is non-empty;
     * an empty resource leaves the url unchanged.
     */
    private fun showReceiptUi(url: String, detailsUrl: String?, link: String?) {
        var url = url
        val testingGetParam = context.getString(R.string.pay_for_receipt_testing_get_parameter)
        if (!TextUtils.isEmpty(testingGetParam)) {
            url += "&$testingGetParam" //for test purposes
        }

        when {
            // Callers pass attachId as detailsUrl. An attachment opens the dialog, a lone receipt
            // link opens the info view, and neither opens the error view with only the url.
            detailsUrl != null -> view.showReceiptDialog(url, detailsUrl)
            link != null -> view.showReceiptInfo(url, link)
            else -> view.showReceiptError(url)
        }

    }

    private fun isReceiptViewEnabled(): Boolean {
        // True while this receipt's preference is unset or true and the receipt helper is missing
        // or not enabled. A null helper makes the comparison true, so it counts as not enabled.
        return preferences.getBoolean(lawyersTextKey(), true) &&
                StorageProviderImpl.from(context).helperStorage.getHelper(HelperType.RECEIPT_VIEW_HELPER.index)?.isEnabled() != true
    }

    /**
     * Writes false under the per-receipt key that isReceiptViewEnabled reads first.
     */
    private fun disableLawyersText() = preferences.edit().putBoolean(lawyersTextKey(), false).apply()

    @StringRes
    private fun getReceiptButtonTextRes(meta: MailPaymentsMeta): Int? {
        // Null when neither attachId nor linkReceipt exists. attachId selects the show text, and a
        // lone linkReceipt selects the download text.
        return if (meta.attachId == null && meta.linkReceipt == null) null else if (meta.attachId != null) R.string.receipt_view_show_receipt else R.string.receipt_view_download_receipt
    }

    @Keep
    private fun getMerchantId(): String = paymentsMeta?.merchantId ?: "unknown"

    @Keep
    private fun getMessageId(): String = receiptInfoProvider.paymentId

    @Keep
    private fun getShowReceiptForm(): String = if (paymentsMeta?.attachId != null) "show" else "download"

    /**
     * Returns the status enum, or the string "UNKNOWN" without meta; callers only use its string
     * form.
     */
    @Keep
    private fun getPaymentStatus(): Any = paymentsMeta?.status ?: "UNKNOWN"

    @Keep
    private fun getAccount(): String {
        return CommonDataManager.from(context).mailboxContext.profile.login
    }

    /**
     * Scoped by receiptId, so disabling the text for one receipt leaves the others unaffected.
     */
    private fun lawyersTextKey() = "pref_receipt_view_text_for_lawyers_" + receiptInfoProvider.receiptId

    private fun shouldPromotePulsar(): Boolean {
        // No meta counts as DEFAULT, so promotion can still apply before the first reload.
        val status = paymentsMeta?.status ?: MailPaymentsMeta.Status.DEFAULT

        var shouldPromotePulsar = status == MailPaymentsMeta.Status.DEFAULT
                || status == MailPaymentsMeta.Status.ERROR

        shouldPromotePulsar = shouldPromotePulsar && isPromotedByPulsar()
        shouldPromotePulsar = shouldPromotePulsar && preferences.getBoolean("need_to_promote_receipt_view_with_pulsar_in_button", true)
        return shouldPromotePulsar
    }

    private fun isPromotedByPulsar(): Boolean {
        return ConfigurationRepository.from(context)
                .getConfiguration()
                .promotedByPulsarPlates.any {
                    // True if any configured entry targets the receipt plate and either lists no
                    // merchants, which matches every merchant, or includes this merchant id. For
                    // example, merchantIds ["a"] with no meta compares against "unknown" and
                    // fails.
                    it.plate == PayFromLetterPlate.RECEIPT_VIEW &&
                            (it.merchantIds.isEmpty() ||
                                    it.merchantIds.contains(getMerchantId()))
                }
    }
}
