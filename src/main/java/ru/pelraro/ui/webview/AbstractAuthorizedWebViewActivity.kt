/*
 * Base screen that shows a web view with a progress indicator. It wraps the web view in a
 * WebViewInteractor and hands it to the presenter a subclass builds for the current login. Without
 * a login the screen finishes before any presenter exists, which is why onDestroy checks
 * initialization.
 */
package ru.pelraro.ui.webview

import android.content.Context
import android.os.Bundle
import android.view.View
import com.my.mail.R
import ru.pelraro.ui.BaseMailActivity

/** A web page of the app opened with the current account's session; its presenter says what the page is for. */
abstract class AbstractAuthorizedWebViewActivity : BaseMailActivity(), WebPresenterContract.View {

    private lateinit var presenter: WebPresenterContract

    abstract fun createPresenter(context: Context, webViewInteractor: WebViewInteractor, login: String): WebPresenterContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.authorized_web_view_activity)
        val login = dataManager.login ?: return finish()
        // The activity is passed as the context, and onClosed in onDestroy is the last call this
        // screen makes to the presenter.
        presenter = createPresenter(this, WebViewInteractor(findViewById(R.id.authorized_web_view)), login)
        presenter.setupWebView()
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.onClosed()
        super.onDestroy()
    }

    override fun showProgress(show: Boolean) {
        findViewById<View>(R.id.authorized_web_view_progress).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onContentLoaded() {
        showProgress(false)
    }

    /** The account has no session on the device any more: the page can't be opened for it. */
    override fun onAccountInvalid(login: String) {
        finish()
    }
}
