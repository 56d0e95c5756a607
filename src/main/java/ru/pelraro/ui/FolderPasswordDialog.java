/*
 * Shows a dialog titled with the folder's name that holds a masked password field. OK hands the
 * folder and the typed text to a FolderLoginProgressDialog; Cancel reports the folder back to the
 * host activity. The folder travels in the arguments, so a recreated dialog finds it again.
 */
package ru.pelraro.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.dialogs.BaseDialogFragment;

/**
 * Asks for the password of a locked folder and opens the folder with it (FolderLoginProgressDialog);
 * giving up tells the activity, as a FolderLoginListener.
 */
public class FolderPasswordDialog extends BaseDialogFragment {

    public static FolderPasswordDialog newInstance(MailBoxFolder folder) {
        FolderPasswordDialog dialog = new FolderPasswordDialog();
        Bundle args = new Bundle();
        // The folder is stored as a Serializable and read back under the same key in
        // onCreateDialog.
        args.putSerializable("folder", folder);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MailBoxFolder folder = (MailBoxFolder) getArguments().getSerializable("folder");
        final EditText password = new EditText(getContext());
        // A fixed id lets the field's text be saved and restored with the view state.
        password.setId(R.id.folder_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(getContext())
                .setTitle(folder.getName())
                .setMessage(R.string.folder_password_prompt)
                .setView(password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, so an empty field sends an empty
                        // password; the progress dialog is added to this dialog's fragment
                        // manager.
                        FolderLoginProgressDialog.newInstance(folder, password.getText().toString())
                                .show(getFragmentManager(), "FolderLoginProgressDialog");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FolderLoginListener) getActivity()).onFolderLoginCancelled(folder);
                    }
                })
                .create();
    }
}
