package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * The setting of an account that shows its letters grouped in threads; the screen that changes it
 * is not built yet, only where the setting is kept.
 */
public class ThreadPreferenceActivity extends Activity {

    private static final String PREF_THREADS_ENABLED = "threads_enabled_";

    public static boolean isThreadsEnabled(Context context, MailboxProfile profile) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_THREADS_ENABLED + profile.getLogin(), false);
    }

    public static void setThreadsEnabled(Context context, MailboxProfile profile, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_THREADS_ENABLED + profile.getLogin(), enabled).apply();
    }
}
