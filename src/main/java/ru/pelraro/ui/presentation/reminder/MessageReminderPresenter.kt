/*
 * Manages a reminder for one message: it tracks the date the user picked, tells the view how to
 * show it, and stores reminder times through DataManager while reporting to analytics. Every time
 * that is shown or saved passes through resolveRemindTime, which never yields anything earlier
 * than now plus snoozeOffset.
 */
package ru.pelraro.ui.presentation.reminder

import java.util.Calendar
import ru.pelraro.logic.content.DataManager
import ru.pelraro.ui.reminder.ReminderAnalytics
import ru.pelraro.utils.TimeProvider
import ru.pelraro.utils.TimeUtils

class MessageReminderPresenter(
    private val view: ReminderPresenter.ReminderView,
    private val timeProvider: TimeProvider,
    private val dataManager: DataManager,
    private val messageId: String,
    private val snoozeOffset: Long,
    private val analytics: ReminderAnalytics
) : ReminderPresenter {

    /**
     * Null until selectDate runs; a value of zero or below means the selection was cleared.
     */
    private var selectedTime: Long? = null

    override fun confirm() {
        // Only a positive selected time is confirmed and shown; a null or non-positive one opens
        // the time picker instead.
        if (selectedTime?.takeIf { it > 0 } != null) {
            view.showRemindTime(resolveRemindTime(selectedTime), snoozeOffset)
            analytics.trackConfirmed(timeProvider.now(), selectedTime)
        } else {
            view.showTimePicker()
            analytics.trackPickerOpened(timeProvider.now())
        }
    }

    override fun snoozeUntil(time: Long) {
        view.showRemindTime(resolveRemindTime(time), snoozeOffset)
    }

    override fun remindAgain() {
        view.showRemindTime(resolveRemindTime(selectedTime), snoozeOffset)
        analytics.trackRemindAgain(timeProvider.now(), selectedTime)
    }

    override fun saveRemindTime(time: Long) {
        dataManager.setRemindTime(messageId, resolveRemindTime(time))
        analytics.trackTimeSaved(timeProvider.now(), time)
    }

    override fun saveTime(time: Long) {
        // Same storage as saveRemindTime but without an analytics event.
        dataManager.setRemindTime(messageId, resolveRemindTime(time))
    }

    /**
     * The result is the later of the given time and now plus snoozeOffset. For example, with
     * now=1000 and snoozeOffset=600 the floor is 1600: 2000 stays 2000, while 1200 or null becomes
     * 1600.
     */
    private fun resolveRemindTime(time: Long?): Long {
        val snoozeTime = timeProvider.now() + snoozeOffset
        return if (time != null && time >= snoozeTime) {
            time
        } else {
            snoozeTime
        }
    }

    override fun cancelReminder() {
        dataManager.removeReminder(messageId)
        analytics.trackCancelReminder(timeProvider.now(), selectedTime)
    }

    override fun selectDate(time: Long) {
        // Picking the same value again returns early, so the view and analytics are not updated
        // twice.
        selectedTime?.let {
            if (time == selectedTime) {
                return
            }
        }
        // Stored before the branch, so a cleared (non-positive) value is also remembered.
        selectedTime = time
        if (time <= 0L) {
            view.clearRemindTime()
            view.setSnoozeEnabled(false)
        } else {
            val nowCalendar = TimeUtils.calendarFor(timeProvider.now())
            val nowYear = nowCalendar.get(Calendar.YEAR)

            // Built with the default Calendar instance, while the current time comes from
            // TimeUtils.calendarFor.
            val remindCalendar: Calendar = Calendar.getInstance()
            remindCalendar.timeInMillis = time

            val year = remindCalendar.get(Calendar.YEAR)
            // True when the picked year differs from the current year.
            val isWithoutYear = nowYear != year
            // Times earlier than now count as past, and snooze is disabled for them.
            val isInPast = nowCalendar.timeInMillis > time
            view.showSelectedTime(time, isWithoutYear, isInPast)
            view.setSnoozeEnabled(!isInPast)
            analytics.trackTimeSelected(messageId, nowCalendar.timeInMillis, remindCalendar.timeInMillis)
        }
    }
}
