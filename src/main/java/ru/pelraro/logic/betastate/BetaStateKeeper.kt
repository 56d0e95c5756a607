/*
 * Listeners receive the expiry flag, and isBetaVersion needs a Context to answer.
 */
package ru.pelraro.logic.betastate

import android.content.Context

/** Knows whether this beta build has expired. */
interface BetaStateKeeper {
    fun observeBetaExpired(action: (Boolean) -> Unit)

    fun isBetaVersion(context: Context): Boolean
}
