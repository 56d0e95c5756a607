/*
 * Shows a title, a loading message and two buttons, and is driven through the View calls by
 * OperationConfirmPresenterImpl, which onCreate makes from the edit operation and the newsletters
 * flag. The presenter loads the sender names and the counts. Each show call stores text, and each
 * hide-loader call rewrites the message from both texts. A click calls confirm, true for all
 * letters and false for only these. hideOperationLoader answers RESULT_OK and closes; close only
 * closes.
 */
package ru.pelraro.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperation;
import ru.pelraro.ui.dialogs.BaseDialogFragment;
import ru.pelraro.ui.presentation.OperationConfirmPresenter;
import ru.pelraro.ui.presentation.OperationConfirmPresenterImpl;

/**
 * Letters were marked as spam: the dialog names their senders and counts the senders' other letters,
 * and marks those too on the user's word; the target is told once the edit ended.
 */
public class OperationDialog extends BaseDialogFragment implements OperationConfirmPresenter.View {

    private OperationConfirmPresenter presenter;
    /**
     * Empty until the presenter sends names; onStart loads only while it is still empty.
     */
    private String senders = "";
    private String count = "";

    public static OperationDialog newInstance(EditOperation operation, Configuration.MarkSpamCompleteDialogConfig config,
                                              Configuration.MarkSpamCompleteDialogConfig.Variant variant) {
        OperationDialog dialog = new OperationDialog();
        Bundle args = new Bundle();
        args.putSerializable("operation", operation);
        args.putBoolean("newsletters_only", config.isNewslettersOnly());
        args.putSerializable("variant", variant);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new OperationConfirmPresenterImpl(CommonDataManager.from(getContext()), this,
                (EditOperation) getArguments().getSerializable("operation"), getStateHost(), getMailState(),
                getArguments().getBoolean("newsletters_only"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The variant only picks the positive button's label.
        boolean newsletters = getArguments().getSerializable("variant") == Configuration.MarkSpamCompleteDialogConfig.Variant.NEWSLETTERS;
        // The buttons get null listeners here, and onStart sets listeners on the button views
        // instead, so a click doesn't dismiss the dialog before the presenter finishes.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.mark_spam_complete_title)
                .setMessage(R.string.loading_progress)
                .setPositiveButton(newsletters ? R.string.mark_spam_all_newsletters : R.string.mark_spam_all, null)
                .setNegativeButton(R.string.mark_spam_this, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has shown the dialog, so its buttons exist now.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> presenter.confirm(true));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> presenter.confirm(false));
        // A restart after the names have arrived doesn't load them again.
        if (TextUtils.isEmpty(senders)) {
            presenter.loadData();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a touch outside stops the presenter's work through cancel.
        presenter.cancel();
    }

    @Override
    public void showSenderNames(String[] senderNames) {
        // Only stored; the message changes when a loader is hidden.
        senders = TextUtils.join(", ", senderNames);
    }

    @Override
    public void hideSenderNamesLoader() {
        // The message is built from both texts, so whichever arrives first is shown with the other
        // one still empty.
        updateMessage();
    }

    @Override
    public void showMessagesCount(int messagesCount, int threadsCount) {
        count = getString(R.string.mark_spam_complete_count, messagesCount, threadsCount);
    }

    @Override
    public void hideCountLoader() {
        updateMessage();
    }

    private void updateMessage() {
        ((AlertDialog) getDialog()).setMessage(getString(R.string.mark_spam_complete_message, senders, count));
    }

    @Override
    public void hideOperationLoader() {
        // When the edit ends after the dialog has left its activity, no answer is sent and nothing
        // is dismissed.
        if (isAdded()) {
            sendResult(Activity.RESULT_OK);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void close() {
        dismissAllowingStateLoss();
    }
}
