/*
 * The activity builds OAuthParams from its intent extras and hands them, with the requested login,
 * to a MailSdkAuthPresenter that drives the screen through the SdkAuthPresenter.View callbacks.
 * The presenter shows progress, offers the accounts as a list, and calls showLogin with the chosen
 * account or with null. A null account brings up the no-profiles dialog, whose Continue leads to
 * the same login page. That page runs in a WebView whose client watches each navigation for a code
 * query parameter and ends the activity with it. The presenter is released in onDestroy.
 */
package ru.pelraro.auth.sdk

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.ListView
import com.my.mail.R
import ru.pelraro.auth.SdkAuthPresenter
import ru.pelraro.ui.NoProfilesDialogFragment
import ru.pelraro.ui.auth.MailSdkAuthPresenter

/**
 * The screen that an app signing in through the mail app's SDK starts for a result, with its client
 * id, the OAuth server's login page and, where it has one, the login to use. It answers RESULT_OK
 * with the auth code, RESULT_CANCELED when the sign-in is given up, RESULT_FIRST_USER when it fails.
 * With no account in the app it first says so; Continue opens the login page empty.
 */
class MailRuSdkServiceActivity : AppCompatActivity(), SdkAuthPresenter.View, NoProfilesDialogFragment.NoProfilesCallback {

    private lateinit var presenter: SdkAuthPresenter
    private lateinit var params: OAuthParams
    private lateinit var progress: View
    private lateinit var accountList: ListView
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_auth_activity)
        progress = findViewById(R.id.sdk_auth_progress)
        accountList = findViewById(R.id.sdk_auth_accounts)
        webView = findViewById(R.id.sdk_auth_web_view)
        // A missing extra leaves a null field in OAuthParams; openLoginPage later loads whatever
        // authUrl holds.
        params = OAuthParams(intent.getStringExtra(EXTRA_CLIENT_ID), intent.getStringExtra(EXTRA_AUTH_URL))
        presenter = MailSdkAuthPresenter(params, intent.getStringExtra(EXTRA_LOGIN), this, this)
        // callingPackage is null when the activity was not started for a result; orEmpty passes an
        // empty name to the presenter then.
        presenter.startAuthorization(callingPackage.orEmpty())
    }

    override fun onDestroy() {
        presenter.release()
        super.onDestroy()
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showAccounts(accounts: List<Account>) {
        // The list shows only account names; a tap maps its position back into the same accounts
        // list, so both keep one order.
        accountList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, accounts.map { it.name })
        accountList.setOnItemClickListener { _, _, position, _ ->
            accountList.visibility = View.GONE
            presenter.onAccountSelected(accounts[position])
        }
        accountList.visibility = View.VISIBLE
    }

    /** The account's session cookies are in the web view's store by now. */
    override fun showLogin(account: Account?) {
        if (account != null) {
            openLoginPage()
        } else if (supportFragmentManager.findFragmentByTag(TAG_NO_PROFILES) == null) {
            NoProfilesDialogFragment().show(supportFragmentManager, TAG_NO_PROFILES)
        }
    }

    override fun onContinueClicked() {
        openLoginPage()
    }

    /** The login page ends the sign-in by going to an address that carries the code. */
    private fun openLoginPage() {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A navigation whose query has no code loads normally (false); one whose query has
                // code=abc finishes with RESULT_OK and auth_code "abc".
                val code = Uri.parse(url).getQueryParameter("code") ?: return false
                finishWithResult(Activity.RESULT_OK, createAuthResult(code))
                // Returning true stops the WebView from loading the address that carries the code.
                return true
            }
        }
        webView.visibility = View.VISIBLE
        webView.loadUrl(params.authUrl)
    }

    override fun cancel() {
        finishWithResult(Activity.RESULT_CANCELED, null)
    }

    override fun finishWithResult(resultCode: Int, data: Intent?) {
        // setResult comes before finish so the caller receives this code and data.
        setResult(resultCode, data)
        finish()
    }

    companion object {
        /**
         * The extra keys are shared with the apps that start this activity and read its result.
         */
        const val EXTRA_CLIENT_ID = "client_id"
        const val EXTRA_AUTH_URL = "auth_url"
        const val EXTRA_LOGIN = "login"
        const val EXTRA_AUTH_CODE = "auth_code"
        private const val TAG_NO_PROFILES = "no_profiles"

        @JvmStatic
        fun createAuthResult(authCode: String?): Intent = Intent().putExtra(EXTRA_AUTH_CODE, authCode)
    }
}
