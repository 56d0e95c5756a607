/*
 * Shows a yes/cancel question about the folder id given to newInstance. Yes opens
 * CleanFolderDialog for that folder and answers RESULT_OK; cancel only closes the dialog and sends
 * nothing.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.my.mail.R;

/** Asks whether to empty a folder (spam or trash); on yes it empties it (CleanFolderDialog) and tells the answer, with the folder, to its target. */
public class CleanConfirmDialog extends BaseDialogFragment {

    /**
     * The same key holds the id in the arguments and in the result intent, so the target reads it
     * back under this name.
     */
    private static final String EXTRA_FOLDER_ID = "extra_folder_id";

    public static CleanConfirmDialog newInstance(long folderId) {
        CleanConfirmDialog dialog = new CleanConfirmDialog();
        Bundle args = new Bundle();
        args.putLong(EXTRA_FOLDER_ID, folderId);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.clean_folder_question)
                .setPositiveButton(R.string.clean_folder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long folderId = getArguments().getLong(EXTRA_FOLDER_ID);
                        // Shown through this dialog's fragment manager before the answer is sent,
                        // so it is already on screen when the target hears the result.
                        CleanFolderDialog.newInstance(folderId).show(getFragmentManager(), "CleanFolderDialog");
                        sendResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_FOLDER_ID, folderId));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
