/*
 * Runs a subclass's operation once under a spinner the user can't close. onCreate starts it
 * through startOperation only on a fresh creation, so a dialog recreated from saved state doesn't
 * run it twice. onCreateDialog builds the spinner from the icon and title ids that createArguments
 * put into the arguments.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.access.AccessProcessor;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * A progress dialog over an operation on the mailbox: it starts the operation when first created,
 * shows its title while the operation runs and can't be cancelled by the user.
 */
public abstract class BaseDialog extends BaseDialogFragment {

    private AccessProcessor<BaseDialog> accessProcessor;

    /**
     * Packs the ids under the keys that onCreateDialog reads; an icon of 0 means no icon.
     */
    protected static Bundle createArguments(int icon, int title) {
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putInt("title", title);
        return args;
    }

    protected static Bundle createDialogArguments(int icon, int title) {
        return createArguments(icon, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        if (savedInstanceState == null) {
            startOperation();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        // 0 is never a valid resource id, so it marks a dialog without an icon.
        if (getArguments().getInt("icon") != 0) {
            dialog.setIcon(getArguments().getInt("icon"));
        }
        // The title id is shown as the spinner's message, not as a window title.
        dialog.setMessage(getString(getArguments().getInt("title")));
        return dialog;
    }

    /** Starts the dialog's operation; by default the action of {@link #onPerformAction()}. */
    protected void startOperation() {
        onPerformAction();
    }

    protected void onPerformAction() {
    }

    /**
     * Made on the first call and kept for this instance's life, so every caller gets the same
     * processor.
     */
    public AccessProcessor<BaseDialog> getAccessProcessor() {
        if (accessProcessor == null) {
            accessProcessor = new AccessProcessor<>(getStateHolder(), getAccessorDelegate(), getMailState());
        }
        return accessProcessor;
    }

    public CommonDataManager getDataManager() {
        return CommonDataManager.from(getContext());
    }
}
