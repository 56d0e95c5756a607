/*
 * Lists the periods the presenter supplies, formatted with weekday, date and time, plus a custom
 * entry that opens CustomReminderDialog for the same message and target. A chosen period is sent
 * to the target fragment as RESULT_OK with its time, and cancel sends RESULT_CANCELED. Every
 * dismissal is passed on to the presenter.
 */
package ru.pelraro.ui.reminder

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.format.DateUtils
import com.my.mail.R
import ru.pelraro.logic.reminder.DefaultReminderPeriodsProvider
import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.dialogs.BaseDialogFragment
import ru.pelraro.ui.presentation.reminder.LetterReminderDialogPresenter
import ru.pelraro.ui.presentation.reminder.LetterReminderDialogPresenterImpl
import ru.pelraro.utils.TimeUtils

/**
 * Offers the letter's four reminder periods and a custom time; the time chosen goes to the screen
 * that showed it (extra [EXTRA_TIME]), an explicit cancel as RESULT_CANCELED.
 */
class LetterReminderDialog : BaseDialogFragment(), LetterReminderDialogPresenter.LetterReminderDialogView {

    private lateinit var presenter: LetterReminderDialogPresenter
    /**
     * Empty until the presenter calls showPeriods. The item list is built from it right after.
     */
    private var periods: List<RemindPeriod> = emptyList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        presenter = LetterReminderDialogPresenterImpl(this, TimeUtils.Clock(), DefaultReminderPeriodsProvider(),
                DefaultReminderAnalytics(requireContext()))
        // This must run before the items are built, because the presenter fills periods through
        // showPeriods. If it didn't do so at once, only the custom entry would appear.
        presenter.showPeriods()
        // The custom entry is always last, so index periods.size means custom. With four periods,
        // which = 4 opens the custom dialog.
        val items = periods.map { format(it.time) } + getString(R.string.remind_custom)
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.remind_title)
                .setItems(items.toTypedArray()) { _, which ->
                    if (which < periods.size) presenter.selectPeriod(periods[which]) else showCustom()
                }
                .setNegativeButton(R.string.remind_cancel) { _, _ ->
                    presenter.cancel()
                    sendResult(Activity.RESULT_CANCELED)
                }
                .create()
    }

    override fun showPeriods(periods: List<RemindPeriod>) {
        this.periods = periods
    }

    override fun onPeriodSelected(period: RemindPeriod) {
        sendResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_TIME, period.time))
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // This runs for every dismissal, whether from a period, the custom entry, cancel or a tap
        // outside.
        presenter.onDismiss()
    }

    private fun showCustom() {
        val custom = CustomReminderDialog.newInstance(arguments!!.getString(EXTRA_MESSAGE_ID)!!)
        // The custom dialog reports to this dialog's target with its own request code, so its
        // result reaches the same fragment as a period would.
        custom.setTarget(targetFragment, RequestCode.LETTER_REMINDER_CUSTOM)
        // commitAllowingStateLoss avoids an exception if state was already saved when the entry is
        // tapped.
        requireFragmentManager().beginTransaction().add(custom, "reminder_custom").commitAllowingStateLoss()
    }

    private fun format(time: Long) = DateUtils.formatDateTime(context, time,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)

    companion object {
        const val EXTRA_TIME = "extra_remind_time"
        const val EXTRA_MESSAGE_ID = "extra_message_id"

        @JvmStatic
        fun newInstance(messageId: String) = LetterReminderDialog().apply {
            arguments = Bundle().apply { putString(EXTRA_MESSAGE_ID, messageId) }
        }
    }
}
