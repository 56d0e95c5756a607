/*
 * Shows a progress dialog while logging into a mail folder with a password held in its arguments,
 * and reports the outcome to the hosting activity, which must implement FolderLoginListener.
 * startOperation passes a FolderLoginEvent to the access processor. The event prepares the folder
 * manager and then starts the login. The callback from getCallHandler turns each outcome into a
 * listener call, a toast where it failed, and a dismissal. A successful login also stores the
 * password through the folder manager.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderLoginParams;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.ui.dialogs.BaseDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.MessageReporter;
import ru.pelraro.utils.CastUtils;

@LogConfig(logLevel = Level.D, logTag = "FolderLoginProgressDialog")
public class FolderLoginProgressDialog extends BaseDialog {

    private FolderLoginListener listener;
    /**
     * Copy of the folder argument taken in onAttach; only the cancel callback reads it, while the
     * other callbacks use getFolder().
     */
    private MailBoxFolder folder;

    public static FolderLoginProgressDialog newInstance(MailBoxFolder folder, String password) {
        FolderLoginProgressDialog instance = new FolderLoginProgressDialog();
        instance.setArguments(createArguments(folder, password));
        return instance;
    }

    protected static Bundle createArguments(MailBoxFolder mailBoxFolder, String password) {
        Bundle args = createDialogArguments(0, R.string.operation_is_in_progress);
        // These keys must match the ones read by getFolder and getFolderPassword.
        args.putSerializable("folder", mailBoxFolder);
        args.putString("folderPassword", password);
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = CastUtils.cast(activity, FolderLoginListener.class);
        folder = (MailBoxFolder) getArguments().getSerializable("folder");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A dialog recreated from saved state dismisses itself at once instead of showing
            // progress again.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void startOperation() {
        getAccessProcessor().process(new FolderLoginEvent(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public MailBoxFolder getFolder() {
        return (MailBoxFolder) getArguments().getSerializable("folder");
    }

    public String getFolderPassword() {
        return getArguments().getString("folderPassword");
    }

    private void showErrorToast(int messageId) {
        MessageReporter.from(getContext()).newMessage().text(getString(messageId)).error().show();
    }

    @LogConfig(logLevel = Level.D, logTag = "FolderLoginEvent")
    private static class FolderLoginEvent extends FragmentAccessEvent<FolderLoginProgressDialog, DataManager.FolderLoginCallback> {

        private static final long serialVersionUID = 1278466186332948501L;

        private static final Log log = Log.getLog(FolderLoginEvent.class);

        protected FolderLoginEvent(FolderLoginProgressDialog dialog) {
            super(dialog);
        }

        @Override
        public void access(AccessHolder accessHolder) throws AccessibilityException {
            log.d("Folder login started");
            final FolderLoginProgressDialog dialog = getOwnerOrThrow();
            CommonDataManager dataManager = getDataManagerOrThrow();
            FolderDataManager folderDataManager = (FolderDataManager) dataManager.getFolderManager();
            // The folder manager is prepared for this folder before the login call that uses it.
            folderDataManager.prepareFolderLogin(dialog.getFolder().getId());
            // The event itself is passed as the last argument; its type parameters tie it to the
            // FolderLoginCallback that getCallHandler builds.
            dataManager.loginToFolder(accessHolder, folderDataManager,
                    new FolderLoginParams(dialog.getFolder().getId(), dialog.getFolderPassword()), this);
        }

        @NonNull
        @Override
        protected DataManager.FolderLoginCallback getCallHandler(@NonNull final FolderLoginProgressDialog dialog) {
            return new DataManager.FolderLoginCallback() {
                @Override
                public void onSuccess() {
                    // The password is saved only after a successful login, and before the listener
                    // hears of it.
                    dialog.getDataManager().getFolderManager().saveFolderPassword(dialog.getFolder().getId(), dialog.getFolderPassword());
                    dialog.listener.onFolderLoginCompleted(dialog.getFolder());
                    dismissDialog(dialog);
                }

                @Override
                public void onInvalidPassword() {
                    // A wrong password and a general error both report a denial, differing only in
                    // the toast shown.
                    dialog.showErrorToast(R.string.folder_login_invalid_password);
                    dialog.listener.onFolderLoginDenied();
                    dismissDialog(dialog);
                }

                @Override
                public void onCancelled() {
                    // Cancelling shows no toast and hands the folder back to the listener.
                    dialog.listener.onFolderLoginCancelled(dialog.folder);
                    dismissDialog(dialog);
                }

                @Override
                public void onError() {
                    dialog.showErrorToast(R.string.folder_login_error);
                    dialog.listener.onFolderLoginDenied();
                    dismissDialog(dialog);
                }

                @Override
                public void onAccessDenied(MailboxProfile profile) {
                    // Access denial is passed to onAuthAccessDenied and does not dismiss the
                    // dialog here.
                    onAuthAccessDenied(FolderLoginEvent.this, profile);
                }
            };
        }

        private void dismissDialog(FolderLoginProgressDialog dialog) {
            // Allowing state loss lets the dismissal go through even if the activity has already
            // saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }
}
