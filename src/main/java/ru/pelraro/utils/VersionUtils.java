/*
 * Compares the running SDK level with Marshmallow's, and is true on Marshmallow and every later
 * release.
 */
package ru.pelraro.utils;

import android.os.Build;

/** The Android version the app runs on. */
public final class VersionUtils {

    private VersionUtils() {
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
