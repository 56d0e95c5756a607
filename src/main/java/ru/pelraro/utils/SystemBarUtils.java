/*
 * Passes the colour directly to the status bar of the activity's window, as a packed ARGB value.
 */
package ru.pelraro.utils;

import android.app.Activity;

/** The system bars of an activity's window. */
public final class SystemBarUtils {

    private SystemBarUtils() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
