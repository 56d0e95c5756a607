/*
 * Extends the web presenter for payment pages. It appends a CleanMasterHandler after the inherited
 * handlers and relays that handler's completion callback to the view's onPaymentFinished.
 */
package ru.pelraro.ui.webview

import android.content.Context
import ru.pelraro.ui.webview.handler.CleanMasterHandler

open class PaymentPresenter(
        context: Context,
        webViewInteractor: WebViewInteractor,
        private val view: PaymentPresenterContract.View,
        login: String,
        url: String) : WebViewPresenter(
        context,
        webViewInteractor,
        view,
        login,
        url), PaymentPresenterContract, CleanMasterHandler.Listener {

    override fun onPaymentComplete() {
        view.onPaymentFinished()
    }

    override fun createHandlers(): List<UrlHandler> {
        // Appended last, so the inherited AddDocumentHandler is consulted first.
        return super.createHandlers().toMutableList().apply {
            add(CleanMasterHandler(this@PaymentPresenter))
        }
    }
}
