/*
 * Holds a snapshot of notification settings and reports it as one analytics event named
 * "NotificationsSettings_State". sendAnalytics turns each property into a string map entry keyed
 * by the property's name and hands the map to the AnalyticsTracker for the given context.
 */
package ru.pelraro.logic.analytics

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker

data class NotificationsSettingsState(
        val enabledApp: Boolean,
        val enabledSystem: Boolean,
        val enabledCommon: Boolean,
        val firstUsage: Boolean,
        val soundEnabledFromSystem: Boolean,
        val soundEnabledFromApp: String,
        val soundEnabled: Boolean,
        val enabledFilterSender: Boolean,
        val enabledFilterMessagesInFolders: Boolean,
        val enabledFilterSocial: Boolean,
        val enabledFilterNewsletter: Boolean) {

    @Analytics
    fun sendAnalytics(context: Context) {
        // Each value is stringified: Booleans become "true" or "false", and soundEnabledFromApp,
        // already a String, keeps its content.
        val params = mutableMapOf<String, String>().apply {
            put("enabledApp", enabledApp.toString())
            put("enabledSystem", enabledSystem.toString())
            put("enabledCommon", enabledCommon.toString())
            put("firstUsage", firstUsage.toString())
            put("soundEnabledFromSystem", soundEnabledFromSystem.toString())
            put("soundEnabledFromApp", soundEnabledFromApp.toString())
            put("soundEnabled", soundEnabled.toString())

            put("enabledFilterSender", enabledFilterSender.toString())
            put("enabledFilterMessagesInFolders", enabledFilterMessagesInFolders.toString())
            put("enabledFilterSocial ", enabledFilterSocial.toString())
            put("enabledFilterNewsletter", enabledFilterNewsletter.toString())
        }
        // The event goes out only when the context does not implement AnalyticsAware; for such a
        // context the map is built and then dropped.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).sendEvent("NotificationsSettings_State", params)
        }
    }
}
