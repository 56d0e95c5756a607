package ru.pelraro.ui.webview.handler

import ru.pelraro.ui.webview.UrlHandler

/** The payment page opens this link when the payment is complete. */
class CleanMasterHandler(private val listener: Listener) : UrlHandler {

    override fun canHandle(url: String) = url.startsWith(PAYMENT_COMPLETE_URL)

    override fun handle(url: String) {
        listener.onPaymentComplete()
    }

    interface Listener {
        fun onPaymentComplete()
    }

    companion object {
        const val PAYMENT_COMPLETE_URL = "mailapp://payment/complete"
    }
}
