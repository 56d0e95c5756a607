package ru.pelraro.ui.webview.handler

import ru.pelraro.ui.webview.UrlHandler

/** The payment page opens this link when the user asks to see what was paid (the receipt, the order). */
class ReceiptHandler(private val listener: Listener) : UrlHandler {

    override fun canHandle(url: String) = url.startsWith(SHOW_ORDER_URL)

    override fun handle(url: String) {
        listener.onShowOrderRequested()
    }

    interface Listener {
        fun onShowOrderRequested()
    }

    companion object {
        const val SHOW_ORDER_URL = "mailapp://payment/order"
    }
}
