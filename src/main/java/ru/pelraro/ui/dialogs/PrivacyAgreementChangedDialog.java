/*
 * Holds the user on a notice that has a single accept button. onCreate makes the dialog
 * uncancellable, and the button records acceptance through PrivacyAgreementChecker.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.my.mail.R;

import ru.pelraro.util.PrivacyAgreementChecker;

/** Tells the user that the privacy agreement changed, with its page; the user accepts it to go on. */
public class PrivacyAgreementChangedDialog extends BaseDialogFragment {

    public static PrivacyAgreementChangedDialog newInstance() {
        return new PrivacyAgreementChangedDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and touches outside don't close it, so accept is the only way out.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The agreement's address is formatted into the message text.
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.privacy_agreement_changed_title)
                .setMessage(getString(R.string.privacy_agreement_changed_message, PrivacyAgreementChecker.from(getContext()).getAgreementUrl()))
                .setPositiveButton(R.string.privacy_agreement_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only acceptance is recorded; no answer goes to a target, and the
                        // button's click also dismisses the dialog.
                        PrivacyAgreementChecker.from(getContext()).accept();
                    }
                })
                .create();
    }
}
