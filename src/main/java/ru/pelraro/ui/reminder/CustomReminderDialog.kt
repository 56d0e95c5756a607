/*
 * Dialog for choosing a custom snooze time for one message, whose id comes from the arguments set
 * by newInstance. The presenter drives it. The neutral button opens a date picker and then a time
 * picker, whose result goes to selectDate. The view shows the chosen time and enables snooze, and
 * the positive button asks the presenter to confirm. When the presenter calls showRemindTime, the
 * time is sent to the target as RESULT_OK and the dialog closes.
 */
package ru.pelraro.ui.reminder

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.format.DateUtils
import com.my.mail.R
import java.util.Calendar
import java.util.concurrent.TimeUnit
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.dialogs.BaseDialogFragment
import ru.pelraro.ui.presentation.reminder.MessageReminderPresenter
import ru.pelraro.ui.presentation.reminder.ReminderPresenter
import ru.pelraro.utils.TimeUtils

/**
 * Lets the user pick the date and time to snooze the letter until; the time confirmed goes to the
 * screen that showed it (extra [LetterReminderDialog.EXTRA_TIME]).
 */
class CustomReminderDialog : BaseDialogFragment(), ReminderPresenter.ReminderView {

    private lateinit var presenter: ReminderPresenter
    private lateinit var dialog: AlertDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both !! operators throw if the dialog was not made through newInstance, which is what
        // puts the message id in the arguments.
        presenter = MessageReminderPresenter(this, TimeUtils.Clock(), CommonDataManager.from(requireContext()),
                arguments!!.getString(LetterReminderDialog.EXTRA_MESSAGE_ID)!!, SNOOZE_OFFSET, DefaultReminderAnalytics(requireContext()))
        dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.remind_title)
                .setMessage(R.string.remind_no_time)
                .setPositiveButton(R.string.remind_snooze, null)
                .setNeutralButton(R.string.remind_pick, null)
                .setNegativeButton(R.string.cancel, null)
                .create()
        // Both buttons keep the dialog open: snooze asks for a time first when none is chosen.
        dialog.setOnShowListener {
            // getButton gives the buttons only after the dialog is shown, so the listeners are set
            // here.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { presenter.confirm() }
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener { showTimePicker() }
        }
        return dialog
    }

    override fun showRemindTime(time: Long, snoozeOffset: Long) {
        // Uses LetterReminderDialog's extra key, so the target reads either dialog's result the
        // same way. dismissAllowingStateLoss doesn't throw if state was already saved.
        sendResult(Activity.RESULT_OK, Intent().putExtra(LetterReminderDialog.EXTRA_TIME, time))
        dismissAllowingStateLoss()
    }

    override fun showTimePicker() {
        // Both pickers start at the current date and time.
        val now = Calendar.getInstance()
        // The picker's month is zero-based, as Calendar.set expects, so it passes through
        // unchanged. The time picker uses the 24-hour format. Seconds are set to 0, but
        // milliseconds keep the value the new Calendar had: picking 14:30 gives that day at
        // 14:30:00 plus those milliseconds.
        DatePickerDialog(requireContext(), { _, year, month, day ->
            TimePickerDialog(context, { _, hour, minute ->
                presenter.selectDate(Calendar.getInstance().apply { set(year, month, day, hour, minute, 0) }.timeInMillis)
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun clearRemindTime() {
        dialog.setMessage(getString(R.string.remind_no_time))
    }

    override fun setSnoozeEnabled(enabled: Boolean) {
        // Only the snooze button is toggled, and picking a time stays possible either way.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = enabled
    }

    override fun showSelectedTime(time: Long, isWithoutYear: Boolean, isInPast: Boolean) {
        val year = if (isWithoutYear) DateUtils.FORMAT_SHOW_YEAR else DateUtils.FORMAT_NO_YEAR
        val text = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or year)
        // A past time is still shown, wrapped in the remind_in_past text.
        dialog.setMessage(if (isInPast) getString(R.string.remind_in_past, text) else text)
    }

    companion object {
        /** The earliest a letter is snoozed until, from now. */
        private val SNOOZE_OFFSET = TimeUnit.MINUTES.toMillis(5)

        @JvmStatic
        fun newInstance(messageId: String) = CustomReminderDialog().apply {
            arguments = Bundle().apply { putString(LetterReminderDialog.EXTRA_MESSAGE_ID, messageId) }
        }
    }
}
