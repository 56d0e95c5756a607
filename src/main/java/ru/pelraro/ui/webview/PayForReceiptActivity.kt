/*
 * Payment screen that acts on a receipt status passed in the launch intent once the order is
 * requested. It either warns that storage isn't ready, starts a prepared intent that shows the
 * receipt, or hands the receipt link to the system download manager. createPresenter builds a
 * ReceiptPresenter from extra_url, and that presenter's show-order callback lands in showOrder.
 */
package ru.pelraro.ui.webview

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.my.mail.R
import ru.pelraro.uikit.dialog.AlertDialogHelper

class PayForReceiptActivity : PaymentActivity(), OrderContract.View {

    /**
     * The launcher sends one of these names under extra_receipt_status, and each name selects one
     * branch of showOrder.
     */
    enum class ReceiptStatus {
        NO_FREE_MEMORY, OPEN_ATTACH_ACTIVITY, DOWNLOAD_RECEIPT
    }

    companion object {
        private const val EXTRA_RECEIPT_STATUS = "extra_receipt_status"
        private const val EXTRA_SHOW_RECEIPT_INTENT = "extra_show_receipt_intent"
        private const val EXTRA_RECEIPT_LINK = "extra_link_receipt"
    }

    override fun createPresenter(context: Context,
                                 webViewInteractor: WebViewInteractor,
                                 login: String): ReceiptPresenter {
        val url = intent.getStringExtra("extra_url")
                ?: throw IllegalArgumentException("Extra url must not be null!")
        return ReceiptPresenter(getContext(), webViewInteractor, this, login, url)
    }

    override fun showOrder() {
        val receiptStatus = getReceiptStatus()
        when (receiptStatus) {
            ReceiptStatus.NO_FREE_MEMORY -> showSdCardNotReadyDialog()
            ReceiptStatus.OPEN_ATTACH_ACTIVITY -> {
                val showReceiptIntent = getShowReceiptIntent()
                startActivity(showReceiptIntent)
            }
            ReceiptStatus.DOWNLOAD_RECEIPT -> {
                downloadReceipt(getLinkReceiptExtra())
            }
        }
    }

    /**
     * The extra must spell a constant name exactly, such as "DOWNLOAD_RECEIPT"; valueOf throws
     * IllegalArgumentException for any other name.
     */
    private fun getReceiptStatus(): ReceiptStatus = ReceiptStatus.valueOf(intent.getStringExtra(EXTRA_RECEIPT_STATUS))

    private fun getShowReceiptIntent(): Intent? = intent.getParcelableExtra(EXTRA_SHOW_RECEIPT_INTENT)

    private fun getLinkReceiptExtra() = intent.getStringExtra(EXTRA_RECEIPT_LINK)

    private fun showSdCardNotReadyDialog() {
        // The only button has a null listener, so pressing it just dismisses the dialog.
        AlertDialogHelper.AlertDialogBuilder(this)
                .setMessage(getString(R.string.mailbox_mailcontent_attach_sd_card_is_not_ready))
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.ok, null)
                .show()
    }

    private fun downloadReceipt(url: String) {
        // If the download service can't be obtained, the let block is skipped and nothing is
        // downloaded.
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        downloadManager?.let {
            with(DownloadManager.Request(Uri.parse(url))) {
                // Keeps the system notification visible after the download completes.
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // Inside with, this refers to the Request built from the receipt link.
                downloadManager.enqueue(this)
            }
        }
    }
}
