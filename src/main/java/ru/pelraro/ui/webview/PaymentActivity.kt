/*
 * Base payment screen that builds a PaymentPresenter for the URL in extra_url. When the presenter
 * reports the payment done, it sets the activity result to RESULT_OK for the caller.
 */
package ru.pelraro.ui.webview

import android.content.Context

open class PaymentActivity : AbstractAuthorizedWebViewActivity(), PaymentPresenterContract.View {

    override fun createPresenter(context: Context,
                                 webViewInteractor: WebViewInteractor,
                                 login: String): PaymentPresenterContract {
        val url = intent.getStringExtra("extra_url")
                ?: throw IllegalArgumentException("Extra url must not be null!")
        return PaymentPresenter(getContext(), webViewInteractor, this, login, url)
    }

    override fun onPaymentFinished() {
        setResult(RESULT_OK)
    }
}
