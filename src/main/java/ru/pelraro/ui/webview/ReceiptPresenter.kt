/*
 * Adds receipt handling on top of payment handling. A ReceiptHandler is appended after the
 * inherited handlers, and a show-order request is forwarded to the page's showOrder.
 */
package ru.pelraro.ui.webview

import android.content.Context
import ru.pelraro.ui.webview.handler.ReceiptHandler

class ReceiptPresenter(
        context: Context,
        webViewInteractor: WebViewInteractor,
        private val page: OrderContract.View,
        login: String,
        url: String) : PaymentPresenter(context, webViewInteractor, page, login, url), ReceiptHandler.Listener, OrderContract {
    override fun onShowOrderRequested() {
        page.showOrder()
    }

    override fun createHandlers(): List<UrlHandler> {
        return super.createHandlers().toMutableList().apply {
            add(ReceiptHandler(this@ReceiptPresenter))
        }

    }
}
