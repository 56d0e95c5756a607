/*
 * Exposes the context's cookieSanitizeManager extension as an AuthSessionManager, so Java code can
 * call AuthSessionManagerProvider.from(context).
 */
package ru.pelraro.logic.navigation

import android.content.Context
import ru.pelraro.logic.navigation.CookieSanitizeManager.Companion.cookieSanitizeManager
import ru.pelraro.serverapi.AuthSessionManager

/** The app's session manager, for screens that open an account's web pages. */
object AuthSessionManagerProvider {

    @JvmStatic
    fun from(context: Context): AuthSessionManager = context.cookieSanitizeManager
}
