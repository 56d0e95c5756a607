/*
 * Payment screen whose order request opens an in-app destination. createPresenter wires a
 * ReceiptPresenter, whose show-order callback calls showOrder. showOrder resolves the URL carried
 * in the launch intent through the Navigator and follows the result into this activity.
 */
package ru.pelraro.ui.webview

import android.content.Context
import ru.pelraro.logic.navigation.NavigationObserver
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.target.ActivityNavigationTarget
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.utils.Locator

class PayForGameActivity : PaymentActivity(), OrderContract.View {
    override fun showOrder() {
        // Throws if the launching intent lacks extra_show_order_url, so callers must supply it
        // along with extra_url.
        Locator.from(context).locate(Navigator::class.java)
            .resolve(intent.getStringExtra(EXTRA_SHOW_ORDER_URL) ?: throw IllegalArgumentException("Extra show order url is null!"))
            .observe(CommandContext.current(), NavigationObserver(ActivityNavigationTarget(this)))
    }

    companion object {
        private const val EXTRA_SHOW_ORDER_URL = "extra_show_order_url"
    }

    override fun createPresenter(context: Context,
                                 webViewInteractor: WebViewInteractor,
                                 login: String): ReceiptPresenter {
        val url = intent.getStringExtra("extra_url")
                ?: throw IllegalArgumentException("Extra url must not be null!")
        return ReceiptPresenter(getContext(), webViewInteractor, this, login, url)
    }
}
