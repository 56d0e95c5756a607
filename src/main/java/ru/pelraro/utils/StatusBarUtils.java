/*
 * Sets the colour directly on the activity's window; the colour is a packed ARGB int, not a
 * resource id.
 */
package ru.pelraro.utils;

import android.app.Activity;
import android.support.annotation.ColorInt;

/** The colour of the system status bar over an activity. */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
