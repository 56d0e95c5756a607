/*
 * Wraps a few ContentFeature switches as typed constants, so callers ask
 * dataManager.getFeatures().isEnabled(MailFeature.FINES, context) instead of naming the enum. The
 * private constructor keeps the set fixed to the five in the companion.
 */
package ru.pelraro.logic.content

import android.content.Context

/** A web service of the account's that the configuration turns on, asked about in a context of type T. */
class MailFeature<T : Context> private constructor(private val feature: ContentFeature) {

    companion object {
        @JvmField val CALENDAR = MailFeature<Context>(ContentFeature.CALENDAR)
        @JvmField val ONLINE_BONUS = MailFeature<Context>(ContentFeature.ONLINE_BONUS)
        @JvmField val MANAGE_SUBSCRIPTIONS = MailFeature<Context>(ContentFeature.MANAGE_SUBSCRIPTIONS)
        @JvmField val FINES = MailFeature<Context>(ContentFeature.FINES)
        /** The same feature as the restore key of the drawer's header. */
        @JvmField val RESTORE_ACCESS = MailFeature<Context>(ContentFeature.RESTORE_BY_CODE)
    }

    /** The services a data manager tells on or off. */
    class Features(private val dataManager: DataManager) {
        /**
         * Passes the one context on as the varargs of isFeatureEnabled; the type parameter only
         * checks the context's type at compile time.
         */
        fun <T : Context> isEnabled(feature: MailFeature<T>, context: T) = dataManager.isFeatureEnabled(feature.feature, context)
    }
}
