/*
 * Shows a logout/cancel question. Logout starts the server's logout command for the active
 * mailbox's profile and answers RESULT_OK at once; cancel closes with no answer.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.my.mail.R;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.HttpTransport;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.utils.Locator;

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

    /** The server ends the account's session while the account still has its token; then the account goes, whatever it answered. */
    private void logout() {
        // The application context, unlike the dialog's, stays valid after the dialog closes, which
        // is when the command's callback runs.
        Context context = getContext().getApplicationContext();
        final CommonDataManager dataManager = CommonDataManager.from(context);
        MailboxContext mailbox = dataManager.getMailboxContext();
        // With no active mailbox nothing is sent to the server, yet the answer below is still OK.
        if (mailbox != null) {
            // Captured now, so the callback logs out this profile even if another account became
            // active in the meantime.
            final MailboxProfile profile = mailbox.getProfile();
            dataManager.runCommand(Locator.locate(context, HttpTransport.class).getLogoutCommand(context, profile), new CommandObserver() {
                @Override
                public <T> void onCommandExecuted(BaseMailCommand<?, T> command, T result) {
                    // Runs whatever the command returned; the result is not checked.
                    dataManager.logout(profile);
                }
            });
        }
        // Sent right after the command starts, not after the logout has finished.
        sendResult(Activity.RESULT_OK);
    }
}
