/*
 * Accepts only http and https links and always returns an action for them, without checking that a
 * browser exists; the new-task flag lets the intent start from a non-activity context.
 */
package ru.pelraro.logic.navigation.strategy

import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.pelraro.logic.navigation.NavigationAction

/** Opens a web link in the browser. */
class WebLinkStrategy(private val context: Context) : NavigationStrategy {
    override fun resolve(link: String): NavigationAction? {
        val uri = Uri.parse(link)
        if (uri.scheme != "http" && uri.scheme != "https") return null
        return NavigationAction(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
