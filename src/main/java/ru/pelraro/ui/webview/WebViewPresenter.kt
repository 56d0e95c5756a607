/*
 * Drives a WebView page for one account. setupWebView builds a HandlerWebViewClient from the
 * overridable createHandlers list, configures the WebViewInteractor, records analytics for known
 * page URLs and then loads the URL once the account's session is ready. Subclasses extend
 * createHandlers and buildUri, and page callbacks return through onPageFinished and onPageLoaded
 * to update the view. Progress is shown before the session check and is hidden either when the
 * page finishes or when the account turns out to be invalid.
 */
package ru.pelraro.ui.webview

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.auth.Authenticator
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.WebViewEventsConfig
import ru.pelraro.data.cmd.server.PlatformParamsCommand
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.CookieSanitizeManager
import ru.pelraro.ui.webview.handler.AddDocumentHandler
import ru.pelraro.utils.UriUtils

open class WebViewPresenter(
        protected val context: Context,
        protected val webViewInteractor: WebViewInteractor,
        private val view: WebPresenterContract.View,
        protected val login: String,
        private val url: String) : AddDocumentHandler.Listener, WebPresenterContract, ConfigSnapshot.WebSettings {

    private val webViewEventsConfig: WebViewEventsConfig = ConfigurationRepository.from(context).configuration.webViewEventsConfig
    /**
     * The enabled flag is copied once at construction and is not re-read later.
     */
    private val webViewEventsEnabled: Boolean = webViewEventsConfig.isEnabled

    protected open fun createHandlers(): List<UrlHandler> {
        // The shown subclasses call super and append to this list, so AddDocumentHandler stays
        // first in the client's lookup order.
        return mutableListOf<UrlHandler>().apply { add(AddDocumentHandler(this@WebViewPresenter)) }
    }

    private fun createClient(handlers: List<UrlHandler>): HandlerWebViewClient {
        return HandlerWebViewClient(handlers)
    }

    override fun setupWebView() {
        val client = createClient(createHandlers()).also {
            // Registers this presenter as the client's ConfigSnapshot.WebSettings listener.
            it.setWebSettingsListener(this)
        }
        webViewInteractor.apply {
            setWebViewClient(client)
            reset()
            if (webViewEventsEnabled) {
                setEventsConfig(webViewEventsConfig)
            }
            // Hidden again by onPageFinished, or by runWithSession if the account is invalid.
            view.showProgress(true)
            setMixedContentMode(WebViewInteractor.MixedContentMode.ALWAYS_ALLOW)
            setMixedContentAllowed(isMixedContentAllowed())
            setUserAgent(buildUserAgent())
        }
        // Tracking sees the raw URL, before platform parameters are merged into it.
        handlePageUrl(url)
        // The page loads only inside the session block; with the cookie feature on, that block
        // runs from the refreshCookies callback.
        runWithSession {
            val uri = buildUri(Uri.parse(url))
            webViewInteractor.loadUrl(uri.toString())
        }
    }

    /**
     * Property initializers run at construction, so this is ready before setupWebView can be
     * called.
     */
    private val navigator: CookieSanitizeManager = CookieSanitizeManager(context)

    private fun runWithSession(block: () -> Unit) {
        val userManager = CommonDataManager.from(context)
        // A null profile, or one that fails isValid, takes the invalid-account branch.
        val profile = userManager.getMailboxProfile(login)
        if (profile != null && profile.isValid(Authenticator.from(context))) {
            if (userManager.isFeatureEnabled(ContentFeature.WEB_VIEW_COOKIES, context)) {
                // Cookies for this login and URL are refreshed, and they are restored before the
                // page load runs.
                navigator.refreshCookies(login, url) {
                    navigator.restoreCookies(login)
                    block()
                }
            } else {
                // Without the cookie feature, the profile's session is made globally active
                // instead.
                profile.setActiveSessionGlobally(context)
                block()
            }
        } else {
            // The page is never loaded here; progress is switched off because setupWebView
            // switched it on.
            view.onAccountInvalid(login)
            view.showProgress(false)
        }
    }

    private fun buildUserAgent(): String {
        // Appends " MRMAILAPP/android/" and the app_version string to the WebView's current user
        // agent.
        return "${webViewInteractor.getUserAgent()} MRMAILAPP/android/${context.getString(R.string.app_version)}"
    }

    protected open fun buildUri(uri: Uri): Uri {
        val builder = Uri.Builder()
        // Platform parameters are written into an empty builder's query, and UriUtils then merges
        // them into the page URL.
        PlatformParamsCommand(context).getPlatformSpecificParams(builder)
        return UriUtils.mergeQueryParameters(uri, builder.build())
    }

    private fun isMixedContentAllowed(): Boolean {
        val configuration = ConfigurationRepository.from(context).configuration
        return configuration.mixedContentAllowed
    }

    private fun handlePageUrl(url: String) {
        // Empty URLs skip tracking; otherwise both checks run independently, so one URL can fire
        // both events.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val configuration = ConfigurationRepository.from(context).configuration
        if (url.contains(configuration.cleanMasterUrl)) {
            trackCleanMaster()
        }
        if (url.startsWith(context.getString(R.string.add_documents_url))) {
            trackAddDocument()
        }
    }

    override fun onPageFinished(url: String) {
        val webViewTitle: String? = webViewInteractor.getTitle()
        // Falls back to the app_label_mail string when the page title is null or empty.
        view.setTitle(if (TextUtils.isEmpty(webViewTitle)) context.getString(R.string.app_label_mail) else webViewTitle)
        view.showProgress(false)
    }

    override fun onPageLoaded() {
        view.onContentLoaded()
    }

    override fun activateSession() {
        // Uses the mailbox context's current profile rather than the login this presenter was
        // built with.
        CommonDataManager.from(context).mailboxContext.profile.setActiveSessionGlobally(context)
    }

    @Analytics
    private fun trackAddDocument() {
        // Contexts that implement AnalyticsAware skip this event.
        if (context is AnalyticsAware) return
        AnalyticsTracker.from(context)
                .trackEvent("FinePayments_Action", mapOf("Action" to "AddDocument"))
    }

    @Analytics
    private fun trackCleanMaster() {
        // As with trackAddDocument, AnalyticsAware contexts send no event.
        if (context is AnalyticsAware) return
        AnalyticsTracker.from(context)
                .trackEvent("Settings_CleanMaster_Action", mapOf())
    }

    override fun onClosed() {

    }
}
