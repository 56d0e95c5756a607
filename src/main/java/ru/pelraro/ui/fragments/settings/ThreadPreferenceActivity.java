/*
 * Keeps two per-account booleans, threads and meta threads, in the default SharedPreferences. Each
 * is stored under a fixed prefix followed by the account's login and is false until set. The
 * methods that take a profile act on that account, while the update and enable methods look up the
 * current account through the mailbox context and do nothing when there is none. Enabling meta
 * threads always turns threads on too, but reading one flag never consults the other.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * The setting of an account that shows its letters grouped in threads; the screen that changes it
 * is not built yet, only where the setting is kept.
 */
public class ThreadPreferenceActivity extends Activity {

    /**
     * This is a key prefix, and the full key is the prefix plus the login; for example, login user
     * gives threads_enabled_user.
     */
    private static final String PREF_THREADS_ENABLED = "threads_enabled_";
    private static final String PREF_META_THREADS_ENABLED = "meta_threads_enabled_";

    public static boolean isThreadsEnabled(Context context, MailboxProfile profile) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_THREADS_ENABLED + profile.getLogin(), false);
    }

    public static void setThreadsEnabled(Context context, MailboxProfile profile, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_THREADS_ENABLED + profile.getLogin(), enabled).apply();
    }

    /** Turns threads on for the current account. */
    public static void updateThreadSetting(Context context) {
        MailboxProfile profile = currentProfile(context);
        if (profile != null) {
            setThreadsEnabled(context, profile, true);
        }
    }

    /** Turns on, for the current account, the threads and the meta threads that group the inbox's newsletters. */
    public static void enableMetaThreads(Context context) {
        MailboxProfile profile = currentProfile(context);
        if (profile != null) {
            // Threads are written first, so the meta-threads flag is never set for an account
            // without threads.
            setThreadsEnabled(context, profile, true);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_META_THREADS_ENABLED + profile.getLogin(), true).apply();
        }
    }

    public static boolean isMetaThreadsEnabled(Context context, MailboxProfile profile) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_META_THREADS_ENABLED + profile.getLogin(), false);
    }

    /**
     * Returns null when there is no mailbox context and otherwise that context's profile; both
     * callers write nothing when it is null.
     */
    private static MailboxProfile currentProfile(Context context) {
        MailboxContext mailbox = CommonDataManager.from(context).getMailboxContext();
        return mailbox == null ? null : mailbox.getProfile();
    }
}
