package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

/** Asks whether to log out of the current account, and does when the user says so. */
public class LogoutDialog extends BaseDialogFragment {

    public static LogoutDialog newInstance() {
        return new LogoutDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.logout_question)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void logout() {
        CommonDataManager dataManager = CommonDataManager.from(getContext());
        MailboxContext mailbox = dataManager.getMailboxContext();
        if (mailbox != null) {
            MailboxProfile profile = mailbox.getProfile();
            dataManager.logout(profile);
        }
        sendResult(Activity.RESULT_OK);
    }
}
