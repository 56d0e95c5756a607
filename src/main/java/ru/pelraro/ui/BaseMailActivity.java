/*
 * Gives every screen two things. One is a lazily built access controller whose error delegate
 * answers denied access by asking for the password of the current folder. The other is a headless
 * DataListener fragment, added in onCreate, that runs the activity's own access events. Activity
 * results and dialog results both end in handleActivityResult, which subclasses override. Starting
 * an activity with the clear-task flag is recorded in taskCleared, and the promotion dialog is
 * served by locating views in the window.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessController;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.ErrorDelegate;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.ui.fragments.mailbox.promodialog.PromoteViewDialog;
import ru.pelraro.util.log.Log;

/**
 * The base of the app's activities: it runs its screens' accesses to the mailbox through its access
 * controller; accesses of its own are owned by a headless {@link DataListener} fragment.
 */
public class BaseMailActivity extends AppCompatActivity implements ResultReceiverDialog.Receiver, FolderLoginListener,
        PromoteViewDialog.PromoActivity {

    private static final Log LOG = Log.getLog(BaseMailActivity.class);
    private static final String DATA_LISTENER_TAG = "data_listener";
    private static final String FOLDER_PASSWORD_TAG = "folder_password";

    /**
     * Built by getAccessController on its first call and reused afterwards; read it through that
     * getter, as the field stays null until then.
     */
    private AccessController accessController;
    /**
     * Set only by the single-argument startActivity and never reset.
     */
    private boolean taskCleared;

    /**
     * Shared by the access controller and by callers of getErrorDelegate; every denial goes to
     * askFolderPassword, which decides whether a dialog is due.
     */
    private final ErrorDelegate errorDelegate = new ErrorDelegate() {
        @Override
        public void onAccessDenied(AccessibilityException e) {
            LOG.w("No access in " + getClass().getSimpleName() + ": " + e.getMessage());
            askFolderPassword();
        }
    };

    /** When the folder shown is locked and its password was not entered, asks for it (once at a time). */
    private void askFolderPassword() {
        // Posting to the main looper runs the check and the fragment transaction on the main
        // thread, after the call that reported the denial has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CommonDataManager dataManager = getDataManager();
                FolderDataManager mailbox = dataManager.getFolderManager();
                MailBoxFolder folder = dataManager.getFolder(new AccessHolder(null, null), dataManager.getCurrentFolderId());
                // The dialog is shown only when all of these hold: the current folder is
                // restricted, no login parameters are stored for it, the activity is not
                // finishing, and no dialog with the same tag is already added. Repeated denials
                // therefore yield one dialog.
                if (mailbox != null && folder != null && folder.isAccessRestricted() && mailbox.getFolderLoginParams(folder.getId()) == null
                        && !isFinishing() && getSupportFragmentManager().findFragmentByTag(FOLDER_PASSWORD_TAG) == null) {
                    // Allowing state loss lets the dialog be added even when the posted task runs
                    // after the activity saved its state.
                    getSupportFragmentManager().beginTransaction().add(FolderPasswordDialog.newInstance(folder), FOLDER_PASSWORD_TAG)
                            .commitNowAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only on first creation. commitNow makes getDataListener return it before onCreate
        // ends.
        if (getDataListener() == null) {
            getSupportFragmentManager().beginTransaction().add(new DataListener(), DATA_LISTENER_TAG).commitNow();
        }
    }

    public Context getContext() {
        return this;
    }

    /** Called once the activity and its data listener are created. */
    protected void onSetupDone() {
    }

    /** Called when a promotion shown over the activity is gone. */
    protected void onPromoHidden() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass's onCreate has finished by now, so onSetupDone sees its views and the data
        // listener.
        onSetupDone();
    }

    /** Made on first use, as fragments restored with the activity attach to it before onCreate ends. */
    public AccessController getAccessController() {
        if (accessController == null) {
            accessController = new AccessController(getApplicationContext(), errorDelegate);
        }
        return accessController;
    }

    public ErrorDelegate getErrorDelegate() {
        return errorDelegate;
    }

    public DataListener getDataListener() {
        return (DataListener) getSupportFragmentManager().findFragmentByTag(DATA_LISTENER_TAG);
    }

    public void runAccessEvent(BaseAccessEvent<?, ?> event) {
        // Relies on the DataListener added in onCreate; before that, getDataListener returns null.
        getDataListener().getStateHost().runEvent(event);
    }

    public CommonDataManager getDataManager() {
        return CommonDataManager.from(this);
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public Fragment getFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public boolean isLaunchFromPush() {
        // False when there is no intent or it lacks the extra.
        return getIntent() != null && getIntent().getBooleanExtra("from_push", false);
    }

    /** True once the activity started a new task in place of the current one. */
    public boolean isTaskCleared() {
        return taskCleared;
    }

    @Override
    public void startActivity(Intent intent) {
        // Only this one-argument overload records the flag.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            taskCleared = true;
        }
        super.startActivity(intent);
    }

    public void askPermissions(List<Permission> permissions, RequestCode requestCode) {
        // Permission names are kept in list order; the result comes back with the request code's
        // id.
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).getName();
        }
        ActivityCompat.requestPermissions(this, names, requestCode.id());
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The user gave up opening the locked folder; it stays locked. */
    public void onFolderLoginCancelled(MailBoxFolder folder) {
    }

    /** The locked folder was opened with its password. */
    @Override
    public void onFolderLoginCompleted(MailBoxFolder folder) {
    }

    /** The password of the locked folder was refused; it stays locked. */
    @Override
    public void onFolderLoginDenied() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The raw code is mapped back to a RequestCode before subclasses see it.
        handleActivityResult(RequestCode.from(requestCode), resultCode, data);
    }

    protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDialogResult(RequestCode requestCode, int resultCode, Intent data) {
        // Dialog results reuse the activity-result path, so subclasses handle both in
        // handleActivityResult.
        handleActivityResult(requestCode, resultCode, data);
    }

    public MailApplication getMailApplication() {
        return (MailApplication) getApplication();
    }

    /** Puts the fragment in the container in place of what it holds. */
    public void showFragment(int containerId, Fragment fragment) {
        // Committed asynchronously, unlike addFragment, which commits at once so the fragment is
        // attached when the call returns.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
    }

    /** Opens the letter a list asked for in the reading screen, with the given start options. */
    protected void handleGetMessageEvent(MailViewFragment.GetMessageEvent event, Bundle options) {
        // The cast selects the Parcelable overload of putExtra for the header.
        startActivity(new Intent(this, ReadActivity.class).putExtra(ReadActivity.EXTRA_HEADER, (Parcelable) event.getHeaderInfo()), options);
    }

    /** The promo's overlay shows the view through its hole; the screen has nothing more to mark. */
    @Override
    public void highlightView(int viewId) {
    }

    /** The view and where it is in the window. */
    @Override
    public kotlin.Pair<View, int[]> findViewToPromote(int viewId) {
        View view = findViewById(viewId);
        // Null when no view with that id is in the activity's hierarchy.
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        // Coordinates are relative to the window, x first, then y.
        view.getLocationInWindow(location);
        return new kotlin.Pair<>(view, location);
    }
}
