package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/** Asks for the first and the last day of a range; the screen that shows it is told the range chosen. */
public class DateRangeDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker from = new DatePicker(getContext());
        final DatePicker to = new DatePicker(getContext());
        LinearLayout pickers = new LinearLayout(getContext());
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(from);
        pickers.addView(to);
        return new AlertDialog.Builder(getContext())
                .setView(pickers)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ((DialogListener) getActivity()).onDateRangeSelected(dayOf(from, 0), dayOf(to, 1)))
                .create();
    }

    /** The start of the picked day, or of the day after it. */
    private static Date dayOf(DatePicker picker, int daysAfter) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth() + daysAfter);
        return calendar.getTime();
    }

    /** Told the range the user chose: from the start of its first day to the start of the day after its last. */
    public interface DialogListener {
        void onDateRangeSelected(Date dateFrom, Date dateTo);
    }
}
