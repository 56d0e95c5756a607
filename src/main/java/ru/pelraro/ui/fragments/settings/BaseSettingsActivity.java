package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import ru.pelraro.ui.BaseMailActivity;

/** The base of the settings screens; the settings are read through it. */
public class BaseSettingsActivity extends BaseMailActivity {

    /** The mail screens show no tabs under their toolbar. */
    public static boolean hasTabs(Context context) {
        return false;
    }

    /** Whether the user lets the app show ads. */
    public static boolean isAdsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ads_enabled", true);
    }

    /** How long after an update the rate prompt waits, from the time it was last shown (ms): 30 days. */
    public static long getRateAfterUpdateInterval(Context context) {
        return TimeUnit.DAYS.toMillis(30);
    }
}
