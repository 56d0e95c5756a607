/*
 * Builds a WebViewPresenter for the URL in the extra_url extra and passes itself as the view. A
 * missing extra throws during onCreate.
 */
package ru.pelraro.ui.webview

import android.content.Context

/** A trusted page of the mail service, opened with the account's session. */
class AuthorizedWebViewActivity : AbstractAuthorizedWebViewActivity() {

    override fun createPresenter(context: Context, webViewInteractor: WebViewInteractor, login: String): WebPresenterContract {
        val url = intent.getStringExtra("extra_url") ?: throw IllegalArgumentException("Extra url must not be null!")
        return WebViewPresenter(context, webViewInteractor, this, login, url)
    }
}
