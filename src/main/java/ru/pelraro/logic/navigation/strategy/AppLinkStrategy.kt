/*
 * Handles every non-web link. It returns an action only when some installed activity resolves
 * ACTION_VIEW for the URI, and leaves http and https links to WebLinkStrategy.
 */
package ru.pelraro.logic.navigation.strategy

import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.pelraro.logic.navigation.NavigationAction

/** Opens a link of an app (not a web page) in the installed app that handles it. */
class AppLinkStrategy(private val context: Context) : NavigationStrategy {
    override fun resolve(link: String): NavigationAction? {
        val uri = Uri.parse(link)
        if (uri.scheme == "http" || uri.scheme == "https") return null
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // A null from resolveActivity means no app on the device handles the link.
        return if (intent.resolveActivity(context.packageManager) != null) NavigationAction(intent) else null
    }
}
