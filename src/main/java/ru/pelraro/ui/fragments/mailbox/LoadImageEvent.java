/*
 * Saves an image from a URL for a mailbox fragment while a progress dialog is shown. access runs
 * the superclass check, adds the dialog under the tag save_image_progress and starts the load. The
 * LoadCallback from getCallHandler then finds the dialog by that tag, dismisses it and reports the
 * outcome, leaving what happens to the saved file to subclasses.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.File;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.callbacks.LoadCallback;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.util.reporter.MessageReporter;

abstract class LoadImageEvent<T extends BaseMailboxFragment> extends WriteExternalStoragePermissionCheckEvent<T, LoadCallback> {

    private static final long serialVersionUID = -5981245677806609017L;

    private final String mUrl;
    private final String mAccount;
    private final String mDestination;

    LoadImageEvent(T fragment, String account, String url, String destination) {
        super(fragment);
        mAccount = account;
        mUrl = url;
        mDestination = destination;
    }

    @Override
    public void access(AccessHolder accessHolder) throws AccessibilityException {
        // If the superclass throws AccessibilityException here, neither the dialog nor the load is
        // started.
        super.access(accessHolder);
        // The dialog is shown before the load starts, so that the load's callback finds it.
        showProgressDialog(getAppContextOrThrow(), (T) getOwnerOrThrow());
        getDataManagerOrThrow().loadImage(mUrl, mAccount, mDestination, this);
    }

    private void showProgressDialog(Context context, T fragment) {
        ProgressDialogFragment dialogFragment =
                ProgressDialogFragment.newInstance(context.getResources().getString(R.string.downloading));
        dialogFragment.setTargetFragment(fragment, RequestCode.PROGRESS.id());
        // commitAllowingStateLoss lets the dialog be added even after the fragment's state has
        // been saved, where commit would throw.
        fragment.getFragmentManager().beginTransaction().add(dialogFragment, "save_image_progress").commitAllowingStateLoss();
    }

    private void dismissProgressDialog(T fragment) {
        ProgressDialogFragment progressDialog = findProgressDialog(fragment);
        // Nothing is done when the fragment is detached, when no fragment carries the tag, or when
        // the dialog is no longer showing.
        if (progressDialog != null && progressDialog.isProgressShown()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Nullable
    private ProgressDialogFragment findProgressDialog(T fragment) {
        return fragment.isAdded() ? (ProgressDialogFragment) fragment.getFragmentManager().findFragmentByTag("save_image_progress") : null;
    }

    @Override
    @NonNull
    protected LoadCallback getCallHandler(@NonNull final T fragment) {
        return new LoadCallback() {

            @Override
            public void onSuccess(File file) {
                dismissProgressDialog(fragment);
                // Only the parent folder is named: for example, a file /sdcard/Download/a.jpg puts
                // /sdcard/Download in the message.
                String message = fragment.getString(R.string.file_saved_in_folder, file.getParent());
                MessageReporter.from(fragment.getActivity()).builder().message(message).show();
                LoadImageEvent.this.onSuccess(fragment, mUrl, file);
            }

            @Override
            public void onError() {
                dismissProgressDialog(fragment);
                LoadImageEvent.this.onError(fragment);
            }
        };
    }

    /**
     * Default failure handling, which subclasses may override; the message is marked failed and
     * includes the requested URL.
     */
    protected void onError(T fragment) {
        String message = fragment.getString(R.string.error_file_loading, mUrl);
        MessageReporter.from(fragment.getActivity()).builder().message(message).markFailed().show();
    }

    /**
     * Called after the dialog is dismissed and the saved-folder message is shown, with the
     * requested URL and the saved file.
     */
    abstract void onSuccess(T fragment, String url, File file);

}
