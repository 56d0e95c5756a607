/*
 * Static helpers that read and write app settings in the default SharedPreferences, plus a
 * per-account thread check that defers to ThreadPreferenceActivity. Each method takes a Context
 * only to reach those preferences or the active account, so callers need no instance of the
 * activity. Keys that were never written fall back to fixed defaults: ads are on, and the settings
 * and profile actions count as not done.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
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

    /** Whether the current account shows its letters grouped in threads. */
    public static boolean isThreadsEnabled(Context context) {
        MailboxProfile profile = CommonDataManager.from(context).getActiveAccount();
        // With no active account the answer is false and ThreadPreferenceActivity is never asked,
        // since it needs a profile to build its per-login key.
        return profile != null && ThreadPreferenceActivity.isThreadsEnabled(context, profile);
    }

    /** Whether the user went to the settings from their plate. */
    public static boolean isSettingsActionDone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_action_done", false);
    }

    public static void markSettingsActionDone(Context context) {
        // apply writes asynchronously, and nothing in this class ever sets the flag back to false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("settings_action_done", true).apply();
    }

    /** Whether the user filled in the profile; the app has no profile screen, so never. */
    public static boolean isProfileActionDone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("profile_action_done", false);
    }

    /** How long after an update the rate prompt waits, from the time it was last shown (ms): 30 days. */
    public static long getRateAfterUpdateInterval(Context context) {
        return TimeUnit.DAYS.toMillis(30);
    }
}
