package ru.pelraro.util;

/** What this build of the app offers. */
public final class AppUtils {

    private AppUtils() {
    }

    /** Whether unfinished sign-ins are offered again later; this build has no restore-auth flow. */
    public static boolean isRestoreAuthAvailable() {
        return false;
    }
}
