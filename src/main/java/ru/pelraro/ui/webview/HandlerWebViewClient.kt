/*
 * Routes WebView link clicks through an ordered list of URL handlers; shouldOverrideUrlLoading
 * delegates to handleUrl, and returning true tells the WebView not to load the URL itself.
 */
package ru.pelraro.ui.webview

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView

class HandlerWebViewClient(private val mHandlers: List<UrlHandler>) : ConfigSnapshot() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return handleUrl(url)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Untrusted certificates are accepted only in alpha build types
        if (listOf("alpha", "branchAlpha").contains("release")) {
            handler.proceed()
        } else {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * The first handler whose canHandle accepts the URL consumes it, so list order sets priority;
     * with no match, or an empty list, false lets the WebView navigate normally.
     */
    private fun handleUrl(url: String): Boolean {
        for (handler in mHandlers) {
            if (handler.canHandle(url)) {
                handler.handle(url)
                return true
            }
        }
        return false
    }
}
