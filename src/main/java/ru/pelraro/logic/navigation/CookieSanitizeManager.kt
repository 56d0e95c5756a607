/*
 * Keeps a per-login set of server-sanitized cookies in the account's "safe_cookies" user data and
 * pushes it into the WebView cookie store. A refresh loads the stored cookies and sends them with
 * a page to GetSanitizedCookiesCommand. When the command finishes, the returned cookie strings are
 * stored joined by newlines, or an analytics error is reported if none come back. restoreCookies
 * later replaces every WebView cookie with the stored set, so save and load must agree on the
 * one-cookie-string-per-line format.
 */
package ru.pelraro.logic.navigation

import android.accounts.Account
import android.content.Context
import android.webkit.CookieManager
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.auth.Authenticator
import ru.pelraro.data.cmd.server.GetSanitizedCookiesCommand
import ru.pelraro.logic.content.impl.FolderDataManager
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.serverapi.AuthSessionManager
import ru.pelraro.serverapi.MailCookie
import ru.pelraro.serverapi.ServerApiUtils
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import java.net.HttpCookie
import java.util.LinkedHashMap

@LogConfig(logLevel = Level.D, logTag = "CookieSanitizeManager")
class CookieSanitizeManager(val context: Context) : AuthSessionManager {

    companion object {
        /**
         * Gets the registered AuthSessionManager through Locator instead of constructing this
         * class directly.
         */
        val Context.cookieSanitizeManager: AuthSessionManager
            get() {
                return Locator.from(this).locate(AuthSessionManager::class.java)
            }
    }

    /**
     * HttpCookie.parse can return several cookies for one stored line, and the httponly flag is
     * found by a case-insensitive search of the raw line. Missing user data gives an empty list.
     */
    fun loadCookies(login: String): List<MailCookie> {
        val account = getAccount(login)

        return Authenticator.from(context).getUserData(account, "safe_cookies")?.run {
            split("\n")
                    .flatMap { cookieString ->
                        val parsedCookies = HttpCookie.parse(cookieString)

                        parsedCookies.map {
                            MailCookie(it.name, it.value, it.domain, it.secure, cookieString.contains("httponly", ignoreCase = true))
                        }
                    }
        } ?: listOf()
    }

    override fun refreshCookies(login: String, page: String, callback: () -> Unit) {
        refreshCookiesForLogin(login, page, callback)
    }

    override fun restoreCookies(login: String) {
        val safeCookies = loadCookies(login)

        // An empty stored set leaves WebView cookies untouched; otherwise all existing cookies are
        // cleared first so that only the stored ones remain.
        if (safeCookies.isNotEmpty()) {

            CookieManager.getInstance().removeAllCookie()
            safeCookies.forEach {
                // Each cookie is set against an https URL built from its domain.
                CookieManager.getInstance().setCookie("https://${it.domain!!}", it.toHeaderString())
            }
        }
    }

    private fun storeCookies(cookies: List<String>, login: String) {
        // An empty list covers cancellation, errors and non-OK statuses alike, because
        // sanitizeCookies maps all of them to empty; the previously stored cookies are kept in
        // that case.
        if (cookies.isEmpty()) {
            reportSanitizeError()
        } else {
            saveSafeCookies(login, cookies.joinToString(separator = "\n"))
        }
    }

    private fun saveSafeCookies(login: String, cookies: String?) {
        cookies?.let {
            val account = getAccount(login)
            Authenticator.from(context).setUserData(account, "safe_cookies", it)
        }
    }

    @Analytics
    private fun reportSanitizeError() {
        val params = LinkedHashMap<String, String>()
        // The event is sent only when the context does not implement AnalyticsAware.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).sendEvent("Sanitize_Cookie_Error", params)
        }
    }

    private fun sanitizeCookies(login: String, page: String, callback: (List<String>) -> Unit) {
        val mailboxContext = FolderDataManager.from(getAccount(login), context)
        val cookies = loadCookies(login)

        // Results are observed on the main command context, and cancel and error both pass an
        // empty list on.
        GetSanitizedCookiesCommand(context, mailboxContext, page, cookies)
                .execute(Locator.locate(context, ArbiterContext::class.java))
                .observe(CommandContext.getMain(), object : Command2.CommandCallback<Any?> {
                    override fun onCancelled() {
                        callback(listOf())
                    }

                    override fun onError(e: Exception) {
                        callback(listOf())
                    }

                    override fun onDone(result: Any?) {
                        callback(extractCookies(result))
                    }
                })

    }

    private fun extractCookies(result: Any?): List<String> {
        return if (ServerApiUtils.statusOK(result)) {
            (result as CommandStatus.OK<*>).data.let {
                (it as GetSanitizedCookiesCommand.Result).cookies
            }
        } else listOf()
    }

    private fun getAccount(login: String) = Account(login, "com.my.mail")

    private fun refreshCookiesForLogin(login: String, page: String, callback: () -> Unit) {
        Log.getLog(CookieSanitizeManager::class).d("refresh cookies for $login")
        // The caller's callback runs after storing, whether or not sanitizing produced any
        // cookies.
        sanitizeCookies(login, page) {
            storeCookies(it, login)
            callback()
        }
    }
}
