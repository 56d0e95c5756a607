package store;

/**
 * Stand-in for the app store's in-app update service (not served): it reports no update unless a
 * call of the test says one is there; a flexible update the user accepts is downloaded at once and
 * installed when the app asks.
 */
public final class AppStore {

    private static boolean updateAvailable;
    private static boolean userAccepts = true;
    private static boolean downloaded;
    private static boolean installed;

    private AppStore() {
    }

    /** A newer version is in the store (tests). */
    public static synchronized void setUpdateAvailable(boolean available) {
        updateAvailable = available;
        downloaded = false;
        installed = false;
    }

    /** Whether the user accepts the update the store offers (tests). */
    public static synchronized void setUserAccepts(boolean accepts) {
        userAccepts = accepts;
    }

    public static synchronized boolean isUpdateAvailable() {
        return updateAvailable && !installed;
    }

    /** Offers the update to the user; true when the user accepted and it was downloaded. */
    public static synchronized boolean startFlexibleUpdate() {
        downloaded = updateAvailable && userAccepts;
        return downloaded;
    }

    public static synchronized boolean isDownloaded() {
        return downloaded;
    }

    /** Installs the downloaded update. */
    public static synchronized void completeUpdate() {
        if (downloaded) {
            installed = true;
        }
    }

    public static synchronized boolean isInstalled() {
        return installed;
    }
}
