/*
 * The calls the reminder dialogs report through. DefaultReminderAnalytics sends each call as one
 * named event, and three of the calls accept a null selected time.
 */
package ru.pelraro.ui.reminder

import ru.pelraro.logic.reminder.RemindPeriod

/** What the reminder dialogs report of the user's choices; each call gets the time it happened at. */
interface ReminderAnalytics {
    fun trackPeriodSelected(now: Long, period: RemindPeriod)
    fun trackCancelled(now: Long)
    fun trackConfirmed(now: Long, selectedTime: Long?)
    fun trackPickerOpened(now: Long)
    fun trackRemindAgain(now: Long, selectedTime: Long?)
    fun trackTimeSaved(now: Long, time: Long)
    fun trackCancelReminder(now: Long, selectedTime: Long?)
    fun trackTimeSelected(messageId: String, now: Long, time: Long)
}
