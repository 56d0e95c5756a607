/*
 * Holds the URL and opens it with a default custom tab. No new-task flag is added, so launch needs
 * a context that can start an activity directly, such as an activity.
 */
package ru.pelraro.logic.chrometabs

import android.content.Context
import android.net.Uri
import android.support.customtabs.CustomTabsIntent

/** Opens a page in a Chrome custom tab (the browser where none is there). */
class ChromeTabsLauncher private constructor(private val url: String) {

    fun launch(context: Context) = CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))

    companion object {
        @JvmStatic
        fun forUrl(url: String) = ChromeTabsLauncher(url)
    }
}
