/*
 * Maps each reminder event to a named analytics event and turns every parameter into a string with
 * toString before sending.
 */
package ru.pelraro.ui.reminder

import android.content.Context
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.reminder.RemindPeriod

/** Sends the reminder dialogs' events to the app's analytics. */
class DefaultReminderAnalytics(private val context: Context) : ReminderAnalytics {

    private fun send(name: String, vararg params: Pair<String, Any?>) =
            AnalyticsTracker.from(context).sendEvent(name, params.associate { it.first to it.second.toString() })

    override fun trackPeriodSelected(now: Long, period: RemindPeriod) = send("Reminder_Period", "now" to now, "time" to period.time)
    override fun trackCancelled(now: Long) = send("Reminder_Cancelled", "now" to now)
    /**
     * For example, trackConfirmed(1000, null) sends Reminder_Confirmed with now "1000" and time
     * "null".
     */
    override fun trackConfirmed(now: Long, selectedTime: Long?) = send("Reminder_Confirmed", "now" to now, "time" to selectedTime)
    override fun trackPickerOpened(now: Long) = send("Reminder_Picker", "now" to now)
    override fun trackRemindAgain(now: Long, selectedTime: Long?) = send("Reminder_Again", "now" to now, "time" to selectedTime)
    override fun trackTimeSaved(now: Long, time: Long) = send("Reminder_Saved", "now" to now, "time" to time)
    override fun trackCancelReminder(now: Long, selectedTime: Long?) = send("Reminder_Removed", "now" to now, "time" to selectedTime)
    /**
     * This is the only event that carries the message id.
     */
    override fun trackTimeSelected(messageId: String, now: Long, time: Long) = send("Reminder_Selected", "message" to messageId, "now" to now, "time" to time)
}
