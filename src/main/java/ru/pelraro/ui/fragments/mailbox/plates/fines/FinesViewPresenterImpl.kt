/*
 * Drives a fine-payment plate shown with a mail message. clear and release both reload the payment
 * meta from the PlateView.PlateData provider. clear builds a FinesViewModel for the
 * FinesView2.FinesControls view, while release moves an already visible view to the state that
 * matches the payment status and tracks status changes. The expanded flag travels through
 * stateBundle between saveState, restoreState and clear. A shared-preferences flag, cleared by
 * update, gates the pulsar promotion. Most callbacks pass a URL or message to the view and then
 * send an analytics event built by trackEventDetails.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.annotation.Keep
import android.text.TextUtils
import com.my.mail.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.PaymentStatusHandler
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.util.PromoAnimationHelper
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

/**
 * view receives all output; infoProvider supplies the payment meta, the payment id and the
 * payment-click callback; context is used for configuration, preferences, strings and analytics.
 */
@LogConfig(logLevel = Level.D, logTag = "FinesViewPresenterImpl")
class FinesViewPresenterImpl(val view: FinesView2.FinesControls, private val infoProvider: PlateView.PlateData, val context: Context) : PaymentStatusHandler(), FinesView2 {

    /**
     * Read once at construction, so later configuration changes reach neither built models nor the
     * skin analytics parameter.
     */
    private val plateSkin = ConfigurationRepository.from(context).configuration.gibddPlateSkin
    /**
     * Holds the pulsar promotion flag read by shouldPromotePulsar and cleared by update.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getControls(): PlateView.PlateControls {
        return view
    }

    override fun isPaymentAvailable(meta: MailPaymentsMeta): Boolean {
        // Also requires a non-blank amount, since clear builds the model only from a present
        // amount.
        return super.isPaymentAvailable(meta) && !meta.amount.isNullOrBlank()
    }

    override fun clear() {
        // The stored meta is replaced even when the plate is then not built, so later callbacks
        // act on the newest meta.
        paymentsMeta = infoProvider.getPaymentsMeta()
        paymentsMeta
                ?.takeIf { isPaymentAvailable(it) }
                ?.let { meta ->
                    meta.amount?.let { amount ->
                        val builder = FinesViewModel.Companion.Builder()
                                .setAmount(amount)
                                .setAmountWithDiscount(meta.amountWithDiscount)
                                .setDiscountDeadline(formatDate(meta.dateDeadlineDiscount))
                                .setDescription(meta.articleKoapDescription)
                                .setDocumentNumber(meta.documentNumber)
                                .setViolationPlace(meta.violationPlace)
                                .setSkin(plateSkin)
                                .setShowPhotosEnabled(!meta.photos.isEmpty())
                                .setPaymentStatus(meta.status)
                                .setHasPaymentReceipt(!meta.linkReceiptPaid.isNullOrBlank())
                                .setShowExpanded(stateBundle.getBoolean(FINES_VIEW_CONTENT_EXPANDED_EXTRA, false))
                        val dateDeadlineDiscount = meta.dateDeadlineDiscount
                        // Deadline 1000 with current time 900 gives true and with 1100 gives
                        // false; a non-numeric deadline counts as not expired, so it gives true if
                        // a discounted amount exists.
                        builder.setWithDiscount(!meta.amountWithDiscount.isNullOrBlank() && isDiscountAvailable(dateDeadlineDiscount))
                        // For a paid fine the discount is judged by the payment time instead of
                        // the current time; with no numeric doneDate the current epoch seconds stand
                        // in. A non-numeric deadline skips this override, so nothing throws here,
                        // like isExpired.
                        if (meta.status == MailPaymentsMeta.Status.SUCCESS && dateDeadlineDiscount != null && dateDeadlineDiscount.toLongOrNull() != null) {
                            val doneDate = meta.doneDate?.toLongOrNull() ?: (System.currentTimeMillis() / 1000)
                            // doneDate 900 against deadline 1000 shows the discount; doneDate 1000
                            // does not, because the comparison is strict.
                            builder.setWithDiscount(!meta.amountWithDiscount.isNullOrBlank() and (doneDate < dateDeadlineDiscount.toLong()))
                        }
                        showPlate(builder.build())
                    }
                }
    }

    @Analytics
    private fun showPlate(plate: FinesViewModel) {
        view.showFinesView(plate)
        trackEventDetails(ANALYTICS_EVENT_SHOWN, context)
    }

    override fun onPlateShown() {
        // Null meta counts as DEFAULT; only DEFAULT or ERROR plates promoted by configuration,
        // with the flag still at its default true, reset the view and log the pulsar view.
        if (shouldPromotePulsar()) {
            view.reset()
            trackPulsarView()
        }
    }

    override fun hidePlate() {
        // An enabled view gets showAction and the collapsed event; otherwise hideAction and the
        // expanded event.
        if (view.isEnabled)
            trackCollapsed()
        else
            trackExpanded()
    }

    @Analytics
    private fun trackExpanded() {
        view.hideAction()
        trackEventDetails(ANALYTICS_EVENT_EXPANDED, context)
    }

    @Analytics
    private fun trackCollapsed() {
        view.showAction()
        trackEventDetails(ANALYTICS_EVENT_COLLAPSED, context)
    }

    @Analytics
    override fun setFinesVisible(pushPulsar: Boolean) {
        // Without meta nothing is passed to the view, yet the pay event below is still sent.
        paymentsMeta?.let {
            openPaymentUrl(it.paymentURL)
            if (pushPulsar) {
                trackPulsarClicked()
                // update clears the promotion flag, so one pulsar click ends the promotion for
                // later plates.
                update()
            }
        }
        trackEventDetails(ANALYTICS_EVENT_NAME_PAY, context) {
            put(ANALYTICS_EVENT_PROP_NAME_PULSAR_IN_BUTTON, pushPulsar.toString())
        }
    }

    @Analytics
    override fun onPlateClosed() {
        // The update-status event is sent after the provider callback regardless of its outcome.
        infoProvider.onPaymentClick()
        trackEventDetails(ANALYTICS_EVENT_NAME_UPDATE_STATUS, context)
    }

    @Analytics
    override fun onAppear() {
        // The receipt link reaches the view only when present; the event is sent either way.
        paymentsMeta?.linkReceiptPaid?.let {
            view.showMessage(it)
        }
        trackEventDetails(ANALYTICS_EVENT_SHOW_RECEIPT, context)
    }

    @Analytics
    override fun onFinesUpdated() {
        paymentsMeta?.let {
            view.setPhotoUrls(it.photos)
        }
        trackEventDetails(ANALYTICS_EVENT_SHOW_PHOTOS, context)
    }

    @Analytics
    private fun trackPulsarView() {
        trackEventDetails(ANALYTICS_EVENT_PULSAR_VIEW, context, includeSkin = false)
    }

    @Analytics
    private fun trackPulsarClicked() {
        trackEventDetails(ANALYTICS_EVENT_PULSAR_CLICKED, context, includeSkin = false)
    }

    @Analytics
    override fun onFinesLoaded() {
        // Uses the configured check URL, independent of the current meta.
        view.showFinesError(ConfigurationRepository.from(context).configuration.gibddPlateCheckFinesUrl)
        trackEventDetails(ANALYTICS_EVENT_FIND_FINES, context)
    }

    @Analytics
    override fun onDisappear() {
        paymentsMeta?.let {
            view.showFinesError(it.detailedURL)
        }
        trackEventDetails(ANALYTICS_EVENT_FIND_OUT_MORE, context)
    }

    override fun saveState(out: Bundle) {
        // Only a visible view records its isEnabled; a hidden one writes out the last stored value
        // instead.
        if (view.isVisible) {
            stateBundle.putBoolean(FINES_VIEW_CONTENT_EXPANDED_EXTRA, view.isEnabled)
        }
        out.putBoolean(FINES_VIEW_CONTENT_EXPANDED_EXTRA, stateBundle.getBoolean(FINES_VIEW_CONTENT_EXPANDED_EXTRA, false))
    }

    override fun restoreState(state: Bundle) {
        // A missing key restores false; clear reads this value when building the model.
        stateBundle.putBoolean(FINES_VIEW_CONTENT_EXPANDED_EXTRA, state.getBoolean(FINES_VIEW_CONTENT_EXPANDED_EXTRA, false))
    }

    override fun getPlateUrl(): String? {
        return paymentsMeta?.merchantId
    }

    override fun update() {
        // apply writes asynchronously; until the flag is stored, shouldPromotePulsar reads the
        // default true.
        preferences.edit().putBoolean(SHOULD_PROMOTE_FINES_VIEW_WITH_PULSAR_KEY, false).apply()
    }

    override fun release() {
        // A hidden view keeps the old meta, so previousStatus on a later visible refresh may be
        // from several refreshes back.
        if (view.isVisible) {
            // Read before the meta is replaced, so it holds the status from the
            // previous refresh.
            val previousStatus = paymentsMeta?.status
            paymentsMeta = infoProvider.getPaymentsMeta()
            paymentsMeta?.let { paymentsMeta ->
                if (isPaymentAvailable(paymentsMeta)) {
                    // Each status maps to one view call; the payment must be available for any of
                    // them to run.
                    when (paymentsMeta.status) {
                        MailPaymentsMeta.Status.AWAITING -> {
                            view.onRetryClick()
                        }
                        MailPaymentsMeta.Status.SUCCESS -> {
                            var paidWithDiscount: Boolean = false
                            // Runs only when both timestamps are present and numeric; otherwise
                            // paidWithDiscount stays false.
                            PromoAnimationHelper.safeLet(paymentsMeta?.doneDate?.toLongOrNull(), paymentsMeta?.dateDeadlineDiscount?.toLongOrNull()) doubleLet@{ doneDate, dateDeadlineDiscount ->
                                paidWithDiscount = !paymentsMeta?.amountWithDiscount.isNullOrBlank() and (doneDate < dateDeadlineDiscount)
                            }
                            view.setFinesState(!paymentsMeta.linkReceiptPaid.isNullOrBlank(), paidWithDiscount)
                        }
                        MailPaymentsMeta.Status.DEFAULT -> {
                            view.setFinesEnabled(!paymentsMeta.photos.isEmpty())
                        }
                        MailPaymentsMeta.Status.ERROR -> {
                            view.setFinesEnabled(!paymentsMeta.photos.isEmpty())
                            // Repeated refreshes in ERROR show the failure message once; a null
                            // previous status counts as a change into ERROR.
                            if (previousStatus != MailPaymentsMeta.Status.ERROR) {
                                view.showMessageRes(R.string.mailview_plate_payment_failed)
                            }
                        }
                    }
                    // Nothing is tracked when no earlier meta existed, as on the first refresh of
                    // a never-built plate.
                    previousStatus?.takeIf { paymentsMeta.status != previousStatus }?.let { status -> trackStatusChanged(status, paymentsMeta.status) }
                }
            }
        }
    }

    @Analytics
    private fun trackStatusChanged(oldStatus: MailPaymentsMeta.Status, status: MailPaymentsMeta.Status) {
        // Status is left out because from and to already carry both values.
        trackEventDetails(ANALYTICS_EVENT_STATUS_CHANGED, context, includeStatus = false) {
            put("from", oldStatus.toString())
            put("to", status.toString())
        }
    }

    /**
     * Sends the event with the common plate parameters. The detailed set additionally
     * carries the message id and the account.
     */
    private fun trackEventDetails(
            eventName: String,
            context: Context,
            includeSkin: Boolean = true,
            includeStatus: Boolean = true,
            extraParams: MutableMap<String, String>.() -> Unit = {}
    ) {
        // params goes to logEvent and detailedParams to trackDetailedEvent; LinkedHashMap keeps
        // keys in insertion order.
        val params = LinkedHashMap<String, String>()
        val detailedParams = LinkedHashMap<String, String>()
        val merchantId = getMerchantId()
        detailedParams["company"] = merchantId
        params["company"] = merchantId
        if (includeSkin) {
            val skin = getFinePlateSkin()
            detailedParams["skin"] = skin
            params["skin"] = skin
        }
        detailedParams["messageId"] = getMessageId().toString()
        if (includeStatus) {
            val status = getPaymentStatus().toString()
            detailedParams["status"] = status
            params["status"] = status
        }
        // A null login becomes the text "null".
        detailedParams["account"] = getAccount().toString()
        // Extras are added last, so a key equal to a common one, such as status, overrides it in
        // both maps.
        val extras = LinkedHashMap<String, String>().apply(extraParams)
        detailedParams.putAll(extras)
        params.putAll(extras)
        // When the context is AnalyticsAware, no event is sent from here.
        if (context !is AnalyticsAware) {
            val tracker = AnalyticsTracker.from(context)
            tracker.logEvent(eventName, params)
            tracker.trackDetailedEvent(eventName, detailedParams)
        }
    }

    private fun openPaymentUrl(paymentURL: String?) {
        val url = context.run {
            val urlParams = getString(R.string.pay_for_receipt_testing_get_parameter)
            // A non-empty resource is appended after an ampersand, so payment URL P and parameter
            // Q give P&Q; otherwise the URL passes unchanged.
            when (TextUtils.isEmpty(urlParams)) {
                true -> paymentURL
                else -> "$paymentURL&$urlParams"
            }
        }

        view.showFinesError(url)
    }

    private fun isDiscountAvailable(discountRemainingDate: String?) = discountRemainingDate != null && !isExpired(discountRemainingDate)

    /**
     * Both sides are epoch seconds; a non-numeric value is logged and treated as not expired.
     */
    private fun isExpired(timestamp: String): Boolean {
        val currentTimeSec = System.currentTimeMillis() / 1000
        return try {
            currentTimeSec > timestamp.toLong()
        } catch (e: NumberFormatException) {
            log.w("Parsing date failed! Source value: $timestamp", e)
            false
        }
    }

    private fun formatDate(date: String?): String {
        date?.let {
            val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            return try {
                // Seconds become milliseconds, formatted in the device's default locale and time
                // zone, so "0" gives 01.01.1970 in a UTC zone.
                val utcMS = it.toLong() * 1000
                format.format(Date(utcMS))
            } catch (e: NumberFormatException) {
                log.w("Parsing date failed! Source value: $date", e)
                ""
            }
        }
        return ""
    }

    @Keep
    private fun getMerchantId(): String = paymentsMeta?.merchantId ?: "unknown"

    @Keep
    private fun getMessageId(): String = infoProvider.getPaymentId()

    /**
     * Returns Any because the result is either the status enum or the text "UNKNOWN".
     */
    @Keep
    private fun getPaymentStatus(): Any = paymentsMeta?.status ?: "UNKNOWN"

    @Keep
    private fun getFinePlateSkin(): String = plateSkin.toString()

    @Keep
    private fun getAccount(): String? = CommonDataManager.from(context).mailboxContext.profile.login

    private fun shouldPromotePulsar(): Boolean {
        val paymentStatus = paymentsMeta?.status ?: MailPaymentsMeta.Status.DEFAULT
        return (paymentStatus == MailPaymentsMeta.Status.DEFAULT || paymentStatus == MailPaymentsMeta.Status.ERROR)
                && isPromotedByPulsar()
                && preferences.getBoolean(SHOULD_PROMOTE_FINES_VIEW_WITH_PULSAR_KEY, true)
    }

    private fun isPromotedByPulsar(): Boolean {
        return ConfigurationRepository.from(context).configuration.promotedByPulsarPlates
                .any { it.plate == PayFromLetterPlate.FINES_VIEW && (it.merchantIds.isEmpty() || it.merchantIds.contains(getMerchantId())) }
    }

    override fun getPlateTitle(): String = PayFromLetterPlate.FINES_VIEW.configName

    companion object {
        private val log = Log.getLog(FinesViewPresenterImpl::class.java)

        /**
         * Bundle key for the expanded flag, shared by saveState, restoreState and clear.
         */
        private const val FINES_VIEW_CONTENT_EXPANDED_EXTRA = "extra_is_fines_view_content_expanded"
        /**
         * Preference key; absent means true, and update stores false.
         */
        private const val SHOULD_PROMOTE_FINES_VIEW_WITH_PULSAR_KEY = "need_to_promote_fines_view_with_pulsar_in_button"

        private const val ANALYTICS_EVENT_SHOWN = "FinesView_shown_Action"
        private const val ANALYTICS_EVENT_EXPANDED = "FinesView_expanded_Action"
        private const val ANALYTICS_EVENT_COLLAPSED = "FinesView_collapsed_Action"
        private const val ANALYTICS_EVENT_NAME_PAY = "FinesView_pay_Action"
        private const val ANALYTICS_EVENT_PROP_NAME_PULSAR_IN_BUTTON = "pulsar_in_button"
        private const val ANALYTICS_EVENT_NAME_UPDATE_STATUS = "FinesView_update_status_clicked_Action"
        private const val ANALYTICS_EVENT_SHOW_RECEIPT = "FinesView_show_payment_receipt_Action"
        private const val ANALYTICS_EVENT_SHOW_PHOTOS = "FinesView_show_photos_Action"
        private const val ANALYTICS_EVENT_PULSAR_VIEW = "FinesViewPulsar_View"
        private const val ANALYTICS_EVENT_PULSAR_CLICKED = "FinesViewPulsarClicked_Action"
        private const val ANALYTICS_EVENT_FIND_FINES = "FinesView_find_fines_Action"
        private const val ANALYTICS_EVENT_FIND_OUT_MORE = "FinesView_find_out_more_Action"
        private const val ANALYTICS_EVENT_STATUS_CHANGED = "FinesView_status_changed_Action"
    }
}
