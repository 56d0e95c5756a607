/*
 * Shows an indeterminate spinner with the caller's message; when the user cancels it, sendResult
 * answers RESULT_CANCELED.
 */
package ru.pelraro.ui.dialogs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.app.Dialog;

/** A spinner with a message while something runs; cancelling it tells the target. */
public class ProgressDialogFragment extends BaseDialogFragment {

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        return dialog;
    }

    public boolean isProgressShown() {
        // False before the dialog exists and after it is hidden or gone.
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Called only on cancelling, such as by back; a dismiss from code sends nothing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(android.app.Activity.RESULT_CANCELED);
    }
}
