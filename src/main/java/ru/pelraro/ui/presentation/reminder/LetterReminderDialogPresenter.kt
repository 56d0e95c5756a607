/*
 * Contract for the reminder period dialog: the view's showPeriods takes the periods the presenter
 * offers, and onPeriodSelected takes the one chosen.
 */
package ru.pelraro.ui.presentation.reminder

import ru.pelraro.logic.reminder.RemindPeriod

/** The dialog that offers a letter's reminder periods. */
interface LetterReminderDialogPresenter {
    fun showPeriods()
    fun selectPeriod(period: RemindPeriod)
    fun cancel()
    fun onDismiss()

    interface LetterReminderDialogView {
        fun showPeriods(periods: List<RemindPeriod>)
        fun onPeriodSelected(period: RemindPeriod)
    }
}
