/*
 * Progress dialog that empties one folder. The folder id travels in the arguments, and
 * onPerformAction hands a CleanFolderEvent to the access processor. The event reads the id and
 * asks the data manager to clean the folder. Both success and no-connection play the
 * folder-cleaned sound and close the dialog. On no-connection, an offline message is also shown
 * through the snackbar updater taken from the host activity in onAttach.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.SnackbarHostActivity;
import ru.pelraro.ui.fragments.mailbox.SearchFilter;
import ru.pelraro.util.sound.SoundEffect;
import ru.pelraro.util.sound.SoundService;

public class CleanFolderDialog extends BaseDialog {
    /**
     * Stays null unless the activity that attaches is a SnackbarHostActivity, in which case its
     * updater is kept for the offline message.
     */
    private SnackbarUpdater snackbarUpdater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SnackbarHostActivity) {
            snackbarUpdater = ((SnackbarHostActivity) activity).getSnackbarUpdater();
        }
    }

    public static BaseDialog newInstance(long folderId) {
        BaseDialog dialog = new CleanFolderDialog();
        // Passes icon 0 and the cleaning_progress title to the base arguments, then adds the
        // folder id.
        dialog.setArguments(createArguments(0, R.string.cleaning_progress, folderId));
        return dialog;
    }

    protected static Bundle createArguments(int icon, int title, long folderId) {
        // Adds the folder id under "folder" to the base icon-and-title arguments.
        Bundle args = createArguments(icon, title);
        args.putLong("folder", folderId);
        return args;
    }

    private void playCleanSound() {
        SoundService.from(getContext()).play(SoundEffect.folderCleaned());
    }

    @Override
    protected void onPerformAction() {
        getAccessProcessor().process(new CleanFolderEvent(this));
    }

    private static class CleanFolderEvent extends FragmentAccessEvent<CleanFolderDialog, DataManager.CleanFolderCallback> {
        private static final long serialVersionUID = 8966082399887015154L;

        protected CleanFolderEvent(CleanFolderDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            CleanFolderDialog dialog = getOwnerOrThrow();
            // Bundle.getLong returns 0 when the "folder" key is absent.
            long folderId = dialog.getArguments().getLong("folder");
            CommonDataManager dataManager = getDataManagerOrThrow();
            // This event is passed as the callback source, and getCallHandler supplies the success
            // and no-connection handling.
            dataManager.cleanFolder(holder, folderId, this);
        }

        @Override
        protected void onAccess(@NonNull CleanFolderDialog owner) {
            super.onAccess(owner);
            // The dialog is dismissed as soon as the cleaning result arrives, before it is handled.
            owner.dismissAllowingStateLoss();
        }

        @Override
        public boolean onCancelled() {
            // Cancelling dismisses the dialog only if it is still attached and returns true in
            // both cases.
            CleanFolderDialog dialog = getOwner();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }

        @NonNull
        @Override
        protected DataManager.CleanFolderCallback getCallHandler(@NonNull final CleanFolderDialog dialog) {
            return new DataManager.CleanFolderCallback() {
                @Override
                public void onSuccess() {
                    // Success and no-connection both play the cleaned sound and dismiss; only
                    // no-connection adds a snackbar.
                    dialog.playCleanSound();
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onNoConnection() {
                    dialog.playCleanSound();
                    dialog.dismissAllowingStateLoss();
                    Context context = getAppContext();
                    // The snackbar needs both the updater from onAttach and an app context. If
                    // either is missing, the offline message is skipped and nothing else happens.
                    if (dialog.snackbarUpdater != null && context != null) {
                        SearchFilter filter = new SearchFilter();
                        filter.setMessage(context.getString(R.string.offline_search_connection_error));
                        // The duration 2750 is passed to SearchFilter unchanged.
                        filter.setDuration(2750);
                        dialog.snackbarUpdater.showSnackbar(filter);
                    }
                }
            };
        }
    }
}
