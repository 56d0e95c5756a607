package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.network.NetworkCommand;

/**
 * A spinner over a server request that it starts when first created, and that outlives a turn of the
 * screen; when the request succeeds it answers OK to its target and closes, when it fails it says so
 * and closes without an answer.
 */
public abstract class ProgressResultDialog extends ResultDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // kept across the activity's recreation, so that the request's answer reaches the dialog shown
        setRetainInstance(true);
        if (savedInstanceState == null) {
            CommonDataManager.from(getContext()).runCommand(createCommand(), new CommandObserver() {
                @Override
                public <T> void onCommandExecuted(BaseMailCommand<?, T> command, T result) {
                    onResult(NetworkCommand.statusOK(result));
                }
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.filter_saving));
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // the dialog of the screen that goes away is closed without closing this retained fragment
        getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /** The request the dialog waits for. */
    protected abstract BaseMailCommand<?, ?> createCommand();

    private void onResult(boolean success) {
        if (getContext() == null) {
            return;
        }
        if (success) {
            sendResult(Activity.RESULT_OK);
        } else {
            Toast.makeText(getContext(), R.string.filter_save_error, Toast.LENGTH_SHORT).show();
        }
        dismissAllowingStateLoss();
    }
}
