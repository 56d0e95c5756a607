package ru.pelraro.ui.webview

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.WebViewEventsConfig

/** What the presenters do with the page's web view. */
class WebViewInteractor(private val webView: WebView) {

    enum class MixedContentMode(val value: Int) {
        ALWAYS_ALLOW(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW),
        NEVER_ALLOW(WebSettings.MIXED_CONTENT_NEVER_ALLOW),
        COMPATIBILITY_MODE(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
    }

    fun setWebViewClient(client: WebViewClient) {
        webView.webViewClient = client
    }

    /** Clears what an earlier page left and lets the page run its scripts. */
    @SuppressLint("SetJavaScriptEnabled")
    fun reset() {
        webView.stopLoading()
        webView.clearHistory()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    /** The page may report its events (by name) to the app's analytics. */
    fun setEventsConfig(config: WebViewEventsConfig) {
        val context = webView.context
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun onEvent(name: String) {
                AnalyticsTracker.from(context).trackEvent("WebView_Event", mapOf("Event" to name))
            }
        }, "mailapp")
    }

    fun setMixedContentMode(mode: MixedContentMode) {
        webView.settings.mixedContentMode = mode.value
    }

    fun setMixedContentAllowed(allowed: Boolean) {
        if (!allowed) setMixedContentMode(MixedContentMode.NEVER_ALLOW)
    }

    fun getUserAgent(): String = webView.settings.userAgentString

    fun setUserAgent(userAgent: String) {
        webView.settings.userAgentString = userAgent
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    fun getTitle(): String? = webView.title
}
