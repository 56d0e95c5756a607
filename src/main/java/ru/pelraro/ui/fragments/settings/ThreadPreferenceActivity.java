package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.data.entities.MailboxProfile;

/** The setting of each account whether its letters are shown grouped in threads (off until set). */
public class ThreadPreferenceActivity {

    private static final String PREF_THREADS_ENABLED = "threads_enabled_";

    public static boolean isThreadsEnabled(Context context, MailboxProfile profile) {
        return profile != null && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_THREADS_ENABLED + profile.getLogin(), false);
    }
}
