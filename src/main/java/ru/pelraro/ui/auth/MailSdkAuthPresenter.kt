/*
 * Drives authorization for an external client app requesting mail account access through the SDK.
 * startAuthorization runs GetActiveAccounts on the request arbiter and gets the result on the main
 * thread through AccountsCallback. That callback feeds onAccountsLoaded, which picks an account,
 * shows a chooser or shows an empty login. A chosen account is authorized either silently, by
 * fetching an auth code with the account's access token, or through a web login after its cookies
 * are refreshed. Results reach the client through view.finishWithResult. release nulls the view
 * and detaches the accounts callback, so late command results do nothing.
 */
package ru.pelraro.ui.auth

import android.accounts.Account
import android.app.Activity
import android.content.Context

import java.util.LinkedHashMap

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.auth.AccountChecker
import ru.pelraro.auth.AuthPresenter
import ru.pelraro.auth.AuthenticatorConfig
import ru.pelraro.auth.GetActiveAccounts
import ru.pelraro.auth.SdkAuthPresenter
import ru.pelraro.auth.sdk.MailRuSdkServiceActivity
import ru.pelraro.auth.sdk.OAuthParams
import ru.pelraro.logic.auth.GetAuthCodeByAccessTokenCommand
import ru.pelraro.logic.navigation.AuthSessionManagerProvider
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "MailSdkAuthPresenter", logLevel = Level.D)
class MailSdkAuthPresenter(private val oAuthParams: OAuthParams, private val login: String?, view: SdkAuthPresenter.View?, val context: Context)
    : AuthPresenter, SdkAuthPresenter {

    /**
     * One arbiter runs both the account lookup and the auth-code command.
     */
    private val requestArbiter: ArbiterContext = Locator.locate(context, ArbiterContext::class.java)
    private var view: SdkAuthPresenter.View? = view

    private var accountsCallback: AccountsCallback? = null

    /**
     * Set by onAccountsLoaded before any account is selected; while false, selection always takes
     * the web-view path.
     */
    private var isInternalOnly = false

    override fun startAuthorization(incomingClientPackage: String) {
        view?.showProgress()
        // Kept in a field so release can detach it if the lookup finishes after the view is gone.
        accountsCallback = AccountsCallback(this)
        GetActiveAccounts(context, incomingClientPackage, oAuthParams)
                .execute(requestArbiter)
                .observe(CommandContext.mainThread(), accountsCallback!!)
    }

    override fun onAccountSelected(account: Account) {
        // Silent auth needs both OAuth enabled globally and an INTERNAL lookup status; otherwise
        // the user signs in through the web login.
        if (AuthenticatorConfig.getInstance().isOAuthEnabled && isInternalOnly) {
            view?.showProgress()
            authorizeSilently(account.name)
        } else {
            authorizeWithWebView(account)
        }
    }

    @Analytics
    private fun authorizeWithWebView(account: Account) {
        val sanitizeManager = AuthSessionManagerProvider.from(context)
        val login = account.name
        // The login form is shown only after the session cookies for this login and auth URL have
        // been refreshed and restored.
        sanitizeManager.refreshCookies(login, oAuthParams.authUrl) {
            // Cookies are restored only inside the refresh callback, then progress is hidden and
            // the login form is shown for that account.
            sanitizeManager.restoreCookies(login)
            view?.hideProgress()
            view?.showLogin(account)
        }
        val analyticsContext = context
        val params = LinkedHashMap<String, String>()
        params["Action"] = "oauth_webview"
        // The event is logged directly only when the context is not AnalyticsAware.
        if (analyticsContext !is AnalyticsAware) {
            AnalyticsTracker.from(analyticsContext).logEvent("MRSDKAuth_Event", params)
        }
    }

    @Analytics
    private fun authorizeSilently(login: String) {
        val clientId = oAuthParams.clientId
        val params = GetAuthCodeByAccessTokenCommand.Params(clientId, login)
        // The auth-code command is wrapped as an authorized command for this login; its result
        // comes back on the main thread in AuthResultCallback.
        AuthorizedCommandImpl.create(context, login, null, GetAuthCodeByAccessTokenCommand(context, params))
                .execute(requestArbiter)
                .observe(CommandContext.mainThread(), AuthResultCallback())
        val analyticsContext = context
        val analyticsParams = LinkedHashMap<String, String>()
        analyticsParams["Action"] = "silent_code"
        if (analyticsContext !is AnalyticsAware) {
            AnalyticsTracker.from(analyticsContext).logEvent("MRSDKAuth_Event", analyticsParams)
        }
    }

    override fun release() {
        view = null
        // The detached callback then ignores done, error and cancel results; AuthResultCallback
        // stays attached but calls nothing once view is null.
        accountsCallback?.detachView()
    }

    override fun onSdkCancelled() {
        view?.cancel()
    }

    override fun onAccountsLoaded(accs: List<Account>, isInternalOnly: Boolean) {
        this.isInternalOnly = isInternalOnly
        log.i("MailRuAuthSDK", "get suitable accounts for login  $accs")

        // A known login takes priority over the loaded list and is used with account type
        // "ru.pelraro".
        if (AccountChecker(context).hasAccount(login)) {
            onAccountSelected(Account(login, "ru.pelraro"))
        } else {
            // With no known login: 0 accounts shows an empty login form, 1 account is selected
            // immediately, and 2 or more show the chooser.
            when {
                accs.size == 1 -> onAccountSelected(accs[0])
                accs.size > 1 -> {
                    view?.hideProgress()
                    view?.showAccounts(accs)
                }
                else -> {
                    view?.hideProgress()
                    view?.showLogin(null)
                }
            }
        }
    }

    override fun onSdkError() {
        view?.cancel()
    }

    /**
     * Its view is the presenter itself, not the UI view, and may be cleared by detachView.
     */
    private class AccountsCallback(view: AuthPresenter?) : Command2.CommandCallback<GetActiveAccounts.Result> {
        private var view: AuthPresenter? = view

        override fun onDone(result: GetActiveAccounts.Result?) {
            handleResult(result)
        }

        private fun isViewAttached(): Boolean {
            return view != null
        }

        fun handleResult(result: GetActiveAccounts.Result?) {
            // A null result is ignored and progress stays shown; a status outside the three
            // handled ones throws.
            if (isViewAttached() && result != null) {
                when (result.status) {
                    // An unknown client package ends the flow with cancel rather than loading
                    // accounts.
                    GetActiveAccounts.Result.Status.UNKNOWN_CLIENT -> view!!.onSdkCancelled()
                    // INTERNAL versus NOT_INTERNAL becomes the isInternalOnly flag that later
                    // picks silent or web-view auth.
                    GetActiveAccounts.Result.Status.INTERNAL -> view!!.onAccountsLoaded(result.accounts, true)
                    GetActiveAccounts.Result.Status.NOT_INTERNAL -> view!!.onAccountsLoaded(result.accounts, false)
                    else -> throw IllegalStateException()
                }
            }
        }

        /**
         * Cancellation and errors of the lookup both end as onSdkError, which cancels the view.
         */
        override fun onCancelled() {
            if (isViewAttached()) {
                view!!.onSdkError()
            }
        }

        override fun onError(e: Exception) {
            if (isViewAttached()) {
                view!!.onSdkError()
            }
        }


        fun detachView() {
            view = null
        }

    }

    /**
     * Inner so it reads the presenter's current view at callback time, not a copy taken at
     * creation.
     */
    private inner class AuthResultCallback : Command2.CommandCallback<Any> {

        override fun onDone(o: Any?) {
            view?.hideProgress()
            // Only an OK status reports success, with the value -1, which is Activity.RESULT_OK;
            // data that is not a String is passed on as null.
            if (o is CommandStatus.OK<*>) {
                view?.finishWithResult(-1, MailRuSdkServiceActivity.createAuthResult(o.data as? String))
            } else {
                // Any non-OK status, like an exception, reports RESULT_FIRST_USER with no data, so
                // the client sees one error code for both.
                view?.finishWithResult(Activity.RESULT_FIRST_USER, null)
            }
        }

        override fun onCancelled() {
            // Only command cancellation maps to RESULT_CANCELED.
            view?.finishWithResult(Activity.RESULT_CANCELED, null)
        }

        override fun onError(exception: Exception) {
            view?.finishWithResult(Activity.RESULT_FIRST_USER, null)
        }

    }

    companion object {
        private val log = Log.getLog(MailSdkAuthPresenter::class.java)
    }
}
