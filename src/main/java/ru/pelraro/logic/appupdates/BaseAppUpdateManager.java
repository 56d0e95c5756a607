/*
 * Passes the store's update state to one listener, and reports only while resumed. resume offers
 * an update that is available but not yet downloaded, and startUpdate reports whether the flexible
 * update was accepted. prepareInstall drops the listener, so nothing more is reported until
 * setListener is called again.
 */
package ru.pelraro.logic.appupdates;

import android.app.Activity;

import store.AppStore;

/**
 * Updates the app in place from the store: while a screen is resumed it asks the store for a newer
 * version, offers it as a flexible update and installs it once downloaded, when asked.
 */
public class BaseAppUpdateManager {

    private AppUpdateListener listener;
    private boolean resumed;

    public void setListener(AppUpdateListener listener) {
        this.listener = listener;
    }

    public void resume() {
        resumed = true;
        if (listener != null && AppStore.isUpdateAvailable() && !AppStore.isDownloaded()) {
            listener.onUpdateAvailable();
        }
    }

    public void pause() {
        resumed = false;
    }

    public void startUpdate(Activity activity) {
        boolean accepted = AppStore.startFlexibleUpdate();
        // A result while paused goes unreported, though the store's update flow was still started.
        if (listener != null && resumed) {
            listener.onUpdateFlowResult(accepted ? AppUpdateFlowType.FLEXIBLE_ACCEPT : AppUpdateFlowType.FLEXIBLE_DECLINE);
        }
    }

    /** The app is about to be installed anew: no more offers till then. */
    public void prepareInstall() {
        listener = null;
    }

    public void completeUpdate() {
        AppStore.completeUpdate();
    }
}
