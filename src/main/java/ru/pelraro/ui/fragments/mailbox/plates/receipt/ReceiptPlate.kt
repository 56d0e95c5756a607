/*
 * Places a receipt plate at the top of the mail view's plate container and turns the receipt
 * presenter's callbacks into UI actions: starting the payment or receipt activities, opening an
 * attachment, hiding a header text or queuing a download. The presenter is built while this object
 * is constructed, and this object is passed to it as both the data source and the controls.
 * Showing a receipt replaces any earlier view, then expands or collapses the plates. The
 * receiptShown flag ensures presenter.onPlateShown runs at most once, and only after the view is
 * actually on screen. Hiding or stopping the fragment removes the promo and calls presenter.update
 * if the plate had been shown, except while the activity is being recreated.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.StringRes
import android.view.View
import com.my.mail.R
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.AttachInformation
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.mailbox.plates.PaymentPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.ui.webview.PayForReceiptActivity
import ru.pelraro.ui.webview.PaymentActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "ReceiptViewDelegate", logLevel = Level.D)
class ReceiptPlate(fragment: MailViewFragment) : PaymentPlatePresenter(fragment), ReceiptView2.ReceiptData, ReceiptView2.ReceiptControls {

    companion object {
        private val LOG = Log.getLog(ReceiptPlate::class.java)
    }

    private var receiptView: ReceiptView? = null

    /**
     * Initialized during construction, so createPresenter runs before any other method here can be
     * called.
     */
    private val presenter: ReceiptView2 = createPresenter()

    /**
     * Never reset to false in this class, so onPlateShown fires at most once per instance.
     */
    private var receiptShown = false

    /**
     * Null until showReceipt has created a view.
     */
    override val plate: AbstractPlate?
        get() = getReceiptView()

    override val statusHandler: PlateView?
        get() = getPresenter()

    /**
     * All three conditions must hold: payments meta exists, the configuration lists RECEIPT_VIEW,
     * and the presenter reports payment as available; a null meta short-circuits, so the presenter
     * is not asked.
     */
    val isReceiptViewEnabled: Boolean
        get() {
            val configuration = ConfigurationRepository.from(fragment.context).configuration
            val meta = paymentsMeta
            return meta != null && (configuration.payFromLetterPlates.contains(PayFromLetterPlate.RECEIPT_VIEW) && presenter.isPaymentAvailable(meta))
        }

    fun trackReceiptView() {
        presenter.clear()
    }

    override fun showReceipt(model: ReceiptViewModel, expanded: Boolean) {
        val activity = fragment.activity
        if (activity == null) {
            LOG.w("Fragment's activity is null!")
            return
        }
        // Dropping the previous view first keeps repeated calls from stacking several receipt
        // plates in the container.
        removeReceiptView()
        receiptView = ReceiptView(activity)
        receiptView?.receiptData = model
        receiptView?.presenter = presenter
        // Index 0 puts the receipt ahead of any other plate.
        fragment.platesContainer.addView(receiptView, 0)
        if (expanded) {
            fragment.expandPlates()
        } else {
            fragment.collapsePlates()
        }
        // If the fragment is hidden now, the shown event is deferred to onFragmentVisible.
        if (fragment.isVisibleForUser()) markReceiptShown()
    }

    override fun showReceiptError(url: String) {
        val intent = Intent(fragment.context, PaymentActivity::class.java).apply {
            putExtra("extra_url", url)
        }
        // The result returns to the fragment under the RECEIPT_VIEW_PAYMENT request code, as do
        // the other receipt activities.
        fragment.startActivityForResult(intent, RequestCode.RECEIPT_VIEW_PAYMENT.id())
    }

    /**
     * With enough free memory for the attachment, a gallery intent is embedded and the status is
     * OPEN_ATTACH_ACTIVITY; otherwise only NO_FREE_MEMORY is sent. A missing attachment aborts
     * before any activity starts.
     */
    override fun showReceiptDialog(url: String, partId: String) {
        val intent = Intent(fragment.context, PayForReceiptActivity::class.java)
        intent.putExtra("extra_url", url)
        val attach = fragment.findAttach(partId)
        if (attach == null) {
            LOG.w("Receipt view attach must not be null!! Part ID: $partId")
            return
        }
        val receiptStatus = if (MailViewFragment.hasFreeMemory(fragment.headerInfo.accountName, attach, fragment.context)) {
            // Gallery intent that the payment screen opens to show the receipt attachment
            val imageIntent = Intent(fragment.context, AttachmentGalleryActivity::class.java).apply {
                putExtra("visible_attachments",
                        AttachPagerAdapter.AttachHolder(attach as AttachInformation, null, true))
                // The count 1 matches the single holder put above.
                putExtra("attachments_count", 1)
                putExtra("mail_id", fragment.headerInfo.mailMessageId)
                putExtra("mail_account", fragment.headerInfo.accountName)
                putExtra("folder_id", fragment.headerInfo.folderId)
                putExtra("from", fragment.messageContent?.from)
            }
            intent.putExtra("extra_show_receipt_intent", imageIntent)
            PayForReceiptActivity.ReceiptStatus.OPEN_ATTACH_ACTIVITY
        } else {
            PayForReceiptActivity.ReceiptStatus.NO_FREE_MEMORY
        }
        // The status is passed as the enum's name string, not as the enum value.
        intent.putExtra("extra_receipt_status", receiptStatus.name)
        fragment.startActivityForResult(intent, RequestCode.RECEIPT_VIEW_PAYMENT.id())
    }

    /**
     * Sends DOWNLOAD_RECEIPT together with the receipt link for the payment screen.
     */
    override fun showReceiptInfo(url: String, linkReceipt: String) {
        val intent = Intent(fragment.context, PayForReceiptActivity::class.java).apply {
            putExtra("extra_url", url)
            putExtra("extra_receipt_status", PayForReceiptActivity.ReceiptStatus.DOWNLOAD_RECEIPT.name)
            putExtra("extra_link_receipt", linkReceipt)
        }
        fragment.startActivityForResult(intent, RequestCode.RECEIPT_VIEW_PAYMENT.id())
    }

    override fun showReceiptTitle(partId: String) {
        val attach = fragment.findAttach(partId)
        if (attach == null) {
            LOG.w("Receipt view attach must not be null!! Part ID: $partId")
            return
        }
        fragment.openAttach(attach as AttachInformation, 0)
    }

    /**
     * If the system service lookup yields null, nothing is queued; the notification is shown
     * during the download and after it completes.
     */
    override fun showReceiptSubtitle(url: String) {
        (fragment.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?)?.enqueue(
                DownloadManager.Request(Uri.parse(url)).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED))
    }

    /**
     * This and the next two handlers do nothing until showReceipt has created a view.
     */
    override fun showMessageResId(@StringRes messageResId: Int?) {
        receiptView?.showDefaultState(messageResId)
    }

    override fun onRetryClick() {
        receiptView?.showAwaitingState()
    }

    override fun setReceiptEnabled(enabled: Boolean) {
        receiptView?.showSuccessState(enabled)
    }

    override fun onCloseClick() {
        // Acts on the fragment's header rather than on the receipt plate itself.
        fragment.header.findViewById<View>(R.id.receipt_view_lawyers_text).visibility = View.GONE
    }

    override fun getReceiptId(): String = fragment.account

    protected fun getReceiptView(): ReceiptView? = receiptView

    override fun reset() {
        receiptView?.showPromo()
    }

    fun onFragmentVisible() {
        markReceiptShown()
    }

    fun onFragmentHidden() {
        receiptView?.removePromo()
        releaseReceiptIfShown()
    }

    fun getReceiptSource(): String = presenter.plateUrl

    protected fun getPresenter(): ReceiptView2 = presenter

    fun onFragmentStopped() {
        val receiptPresent = receiptView != null
        // Only a plate currently showing its promo needs cleanup here.
        if (receiptPresent && (receiptView?.isPromoShown == true)) {
            val activity = fragment.activity
            // Keep the promo while the activity is only being recreated
            if (activity == null || activity.isChangingConfigurations) {
                // A null activity also returns early, leaving the promo in place.
                return
            }
            receiptView?.removePromo()
            releaseReceiptIfShown()
        }
    }

    fun removeReceiptView() {
        // The field keeps its reference, so later calls still reach the detached view until
        // showReceipt replaces it.
        receiptView?.apply { fragment.platesContainer.removeView(this) }
    }

    private fun releaseReceiptIfShown() {
        // Skipped when the plate was never marked shown, so update only follows a recorded
        // onPlateShown.
        if (receiptShown) presenter.update()
    }

    private fun createPresenter(): ReceiptView2 {
        // The factory comes from the Locator tied to the fragment's context.
        val presenterFactory = Locator.from(fragment.context).locate(PresenterFactory::class.java)
        return presenterFactory.createReceiptPresenter(this, this, fragment.context)
    }

    private fun markReceiptShown() {
        // View.isShown is true only if the view and all its ancestors are visible and attached, so
        // a view that has not been added yet does not count.
        val listShown = receiptView?.isShown == true
        if (listShown && !receiptShown) {
            receiptShown = true
            presenter.onPlateShown()
        }
    }
}
