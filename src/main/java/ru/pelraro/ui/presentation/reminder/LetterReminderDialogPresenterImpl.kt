/*
 * Drives the reminder-period dialog: it builds four periods from one timestamp, forwards the
 * chosen period to the view, and records cancellation, reporting each action to ReminderAnalytics.
 */
package ru.pelraro.ui.presentation.reminder

import android.support.annotation.Keep
import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.logic.reminder.ReminderPeriodsProvider
import ru.pelraro.ui.reminder.ReminderAnalytics
import ru.pelraro.utils.TimeProvider

class LetterReminderDialogPresenterImpl(
    private val view: LetterReminderDialogPresenter.LetterReminderDialogView,
    private val timeProvider: TimeProvider,
    private val reminderPeriodsProvider: ReminderPeriodsProvider,
    private val analytics: ReminderAnalytics
) : LetterReminderDialogPresenter {

    /**
     * Stays null until cancel() sets it to true; nothing here resets it to false.
     */
    @get:Keep
    var isCancelled: Boolean? = null
        private set

    override fun showPeriods() {
        // One timestamp is shared so that all four periods are computed against the same instant.
        val timeNow = timeProvider.now()
        view.showPeriods(
            listOf(
                reminderPeriodsProvider.firstPeriod(timeNow),
                reminderPeriodsProvider.secondPeriod(timeNow),
                reminderPeriodsProvider.thirdPeriod(timeNow),
                reminderPeriodsProvider.fourthPeriod(timeNow)
            )
        )
    }

    override fun selectPeriod(period: RemindPeriod) {
        view.onPeriodSelected(period)
        // The view is told first; analytics gets the current time along with the period.
        analytics.trackPeriodSelected(timeProvider.now(), period)
    }

    override fun cancel() {
        isCancelled = true
        analytics.trackCancelled(timeProvider.now())
    }

    override fun onDismiss() {
    }
}
