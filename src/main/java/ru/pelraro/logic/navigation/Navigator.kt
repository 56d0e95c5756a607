package ru.pelraro.logic.navigation

import android.content.Context
import ru.pelraro.logic.navigation.strategy.AppLinkStrategy
import ru.pelraro.logic.navigation.strategy.WebLinkStrategy
import ru.pelraro.mailbox.cmd.Command2

/** Opens a link of the app's: in the app that handles it, else in the browser. */
class Navigator(private val context: Context) : LinkNavigator() {
    fun resolve(url: String): Command2<NavigationAction> = resolve(url, listOf(AppLinkStrategy(context), WebLinkStrategy(context)))
}
