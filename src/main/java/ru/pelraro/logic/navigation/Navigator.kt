/*
 * Picks an opener for a link: resolve tries AppLinkStrategy before WebLinkStrategy. An http or
 * https link therefore always reaches the browser, while a link with another scheme opens only if
 * some installed app handles it.
 */
package ru.pelraro.logic.navigation

import android.content.Context
import android.content.Intent
import ru.pelraro.logic.navigation.strategy.AppLinkStrategy
import ru.pelraro.logic.navigation.strategy.WebLinkStrategy
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.ValueCommand
import ru.pelraro.ui.webview.AuthorizedWebViewActivity

/** Opens a link of the app's: in the app that handles it, else in the browser. */
class Navigator(private val context: Context) : LinkNavigator() {
    fun resolve(url: String): Command2<NavigationAction> = resolve(url, listOf(AppLinkStrategy(context), WebLinkStrategy(context)))

    /** Opens a page of the account's web services in the app's web view, with the account's session. */
    fun navigate(url: String): Command2<NavigationAction> =
            ValueCommand(NavigationAction(Intent(context, AuthorizedWebViewActivity::class.java).putExtra("extra_url", url)))
}
