/*
 * Shows a message given by the caller, with mark-as-spam and cancel buttons. The positive button
 * builds a MarkSpamBuilder from the stored EditorFactory and runs it; cancel does nothing.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.my.mail.R;

import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.impl.MarkSpamBuilder;
import ru.pelraro.ui.RequestCode;

/** Asks whether letters whose senders the address book holds are spam all the same; yes marks them. */
public class MarkSpamAddressBookDialog extends BaseDialogFragment {

    public static MarkSpamAddressBookDialog newInstance(String message, EditorFactory editorFactory) {
        MarkSpamAddressBookDialog dialog = new MarkSpamAddressBookDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        // Kept in the arguments bundle, so the factory survives the dialog being recreated.
        args.putSerializable("editor_factory", editorFactory);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This dialog's own target and request code are passed to the builder, so the marking
        // reports to the screen that showed the question rather than to this dialog, which closes
        // on the click.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.mapp_mark_as_spam, (dialog, which) -> new MarkSpamBuilder.MarkSpamBuilderStep()
                        .fragmentManager(getFragmentManager())
                        .targetFragment(getTargetFragment(), RequestCode.from(getTargetRequestCode()))
                        .editorFactory((EditorFactory) getArguments().getSerializable("editor_factory"))
                        .build()
                        .execute())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
