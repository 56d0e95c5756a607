/*
 * Confirms marking one folder read, showing the letter count given to newInstance. On yes it hands
 * a MarkReadEvent to the state host, which runs the marking, and answers RESULT_OK straight away
 * without waiting for it. Cancel closes with no answer.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.my.mail.R;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.presentation.Plate;

/**
 * Asks, for the plate whose button opened it, whether to mark the folder's unread letters read,
 * and marks them if the user agrees; its result goes to the activity.
 */
public class MarkAllAsReadDialog extends BaseDialogFragment {

    private static final String EXTRA_FOLDER_ID = "extra_folder_id";
    private static final String EXTRA_COUNT = "extra_count";

    public static MarkAllAsReadDialog newInstance(long folderId, Plate plate, int messagesCount) {
        MarkAllAsReadDialog dialog = new MarkAllAsReadDialog();
        Bundle args = new Bundle();
        args.putLong(EXTRA_FOLDER_ID, folderId);
        args.putInt(EXTRA_COUNT, messagesCount);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets only the request code and leaves the target null, so sendResult skips the target
     * fragment and reaches a ResultReceiverDialog.Receiver activity under this code.
     */
    public void setRequestCode(RequestCode requestCode) {
        setTargetFragment(null, requestCode.id());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.mark_all_as_read_question, getArguments().getInt(EXTRA_COUNT)))
                .setPositiveButton(R.string.mark_all_as_read, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getStateHost().runEvent(new MarkReadEvent(MarkAllAsReadDialog.this, getArguments().getLong(EXTRA_FOLDER_ID)));
                        sendResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private static class MarkReadEvent extends FragmentAccessEvent<MarkAllAsReadDialog, MarkAllAsReadDialog> {

        /**
         * A fixed serial id lets a saved event be read back as the same class.
         */
        private static final long serialVersionUID = 6130447260359848221L;

        /**
         * Carried inside the event, so the marking doesn't need the dialog's arguments when it
         * runs.
         */
        private final long folderId;

        MarkReadEvent(MarkAllAsReadDialog owner, long folderId) {
            super(owner);
            this.folderId = folderId;
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            // If this throws, the exception leaves access and onEventComplete is not called.
            getDataManagerOrThrow().markFolderRead(holder, folderId);
            onEventComplete();
        }

        @NonNull
        @Override
        protected MarkAllAsReadDialog getCallHandler(@NonNull MarkAllAsReadDialog owner) {
            // The dialog itself handles the event's calls.
            return owner;
        }
    }
}
