/*
 * Turns the stages of sending the app-start statistic into analytics events named AppStart_Send_*,
 * each a one-line call into send. Start and failure events carry their enum value's name under the
 * reason key; skip and success events carry no parameters.
 */
package ru.pelraro.util.analytics

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker

/**
 * Reports how sending the app-start statistic goes.
 */
class AppStartAnalyticsDelegate(private val context: Context) {

    enum class SendReason { INITIAL, RETRY }

    enum class ErrorReason { RETRY_LIMIT, ERROR, CANCELLED, EXCEPTION }

    fun onSendStarted(reason: SendReason) = send("AppStart_Send_Started", mapOf("reason" to reason.name))

    fun onSendSkipped() = send("AppStart_Send_Skipped", emptyMap())

    fun onSendSucceeded() = send("AppStart_Send_Succeeded", emptyMap())

    fun onSendFailed(reason: ErrorReason) = send("AppStart_Send_Failed", mapOf("reason" to reason.name))

    @Analytics
    private fun send(event: String, params: Map<String, String>) {
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).sendEvent(event, params)
        }
    }
}
