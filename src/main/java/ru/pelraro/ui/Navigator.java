/*
 * Only restartApp must be implemented; the defaults restart, report ready or available, or do
 * nothing.
 */
package ru.pelraro.ui;

/** A screen of the drawer that moves the app to another of its screens. */
public interface Navigator {

    /** Starts the app anew, from its main screen. */
    void restartApp();

    /** Like restartApp, but only while the screen is shown; true when it restarted. */
    default boolean restartAppIfAdded() {
        // By default this restarts unconditionally and returns true; implementations that need the
        // check override it.
        restartApp();
        return true;
    }

    default boolean isNavigationReady() {
        return true;
    }

    /** The drawer shows the partner apps that the ad server gives (the drawer loads them only while ads are on). */
    default boolean isAppwallAvailable() {
        return true;
    }

    default void openMainScreen() {
        restartApp();
    }

    default void showCloudError() {
    }
}
