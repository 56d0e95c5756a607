/*
 * WebViewClient that forwards two page callbacks to one optional listener: onPageFinished with the
 * URL, and onPageCommitVisible as onPageLoaded without it. Nothing is forwarded before a listener
 * is set, and a later call to the setter replaces the earlier listener.
 */
package ru.pelraro.ui.webview

import android.webkit.WebView
import android.webkit.WebViewClient

/** The web view's client that tells its listener when the page has finished loading and when it shows. */
open class ConfigSnapshot : WebViewClient() {

    private var webSettings: WebSettings? = null

    fun setWebSettingsListener(listener: WebSettings) {
        webSettings = listener
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        webSettings?.onPageFinished(url)
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)
        webSettings?.onPageLoaded()
    }

    interface WebSettings {
        fun onPageFinished(url: String)

        fun onPageLoaded()
    }
}
