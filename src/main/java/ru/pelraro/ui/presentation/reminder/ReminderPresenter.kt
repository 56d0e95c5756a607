/*
 * Contract for the custom reminder dialog, with times passed as longs. CustomReminderDialog passes
 * epoch milliseconds from its pickers to selectDate and sends the time given to showRemindTime
 * back as its result.
 */
package ru.pelraro.ui.presentation.reminder

/** The dialog where the user picks the date and time a letter is snoozed until. */
interface ReminderPresenter {
    fun confirm()
    fun snoozeUntil(time: Long)
    fun remindAgain()
    fun saveRemindTime(time: Long)
    fun saveTime(time: Long)
    fun cancelReminder()
    fun selectDate(time: Long)

    interface ReminderView {
        fun showRemindTime(time: Long, snoozeOffset: Long)
        fun showTimePicker()
        fun clearRemindTime()
        fun setSnoozeEnabled(enabled: Boolean)
        fun showSelectedTime(time: Long, isWithoutYear: Boolean, isInPast: Boolean)
    }
}
