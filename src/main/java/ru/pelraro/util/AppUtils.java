package ru.pelraro.util;

/** What this build of the app offers. */
public final class AppUtils {

    private AppUtils() {
    }

    /** Whether unfinished sign-ins are offered again later; this build has no restore-auth flow. */
    public static boolean isRestoreAuthAvailable() {
        return false;
    }

    /** Sharing is offered where the device speaks English or Russian. */
    public static boolean isShareLocale() {
        String language = java.util.Locale.getDefault().getLanguage();
        return "en".equals(language) || "ru".equals(language);
    }

    /** Sharing is offered in Russia. */
    public static boolean isShareRegion() {
        return "RU".equals(java.util.Locale.getDefault().getCountry());
    }

    /** This build is the app's standard build: no custom, OEM, carrier or test build. */
    public static boolean isCustomBuild() {
        return false;
    }

    public static boolean isOemBuild() {
        return false;
    }

    public static boolean isCarrierBuild() {
        return false;
    }

    public static boolean isTestBuild() {
        return false;
    }
}
