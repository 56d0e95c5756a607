/*
 * Keeps one boolean per key prefix in the default shared preferences. markExecuted and
 * resetExecuted write it asynchronously through apply, and isExecuted reads it back, reporting
 * false until the flag is first written.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ExecutionFlag {

    private final SharedPreferences preferences;
    private final String keyPrefix;

    public ExecutionFlag(Context context, String keyPrefix) {
        // Lowercasing makes prefixes that differ only in case share one flag; for example, prefix
        // "Intro" stores under "intro_is_executed".
        this.keyPrefix = keyPrefix.toLowerCase();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void markExecuted() {
        preferences.edit().putBoolean(executedKey(), true).apply();
    }

    public void resetExecuted() {
        preferences.edit().putBoolean(executedKey(), false).apply();
    }

    public boolean isExecuted() {
        return preferences.getBoolean(executedKey(), false);
    }

    private String executedKey() {
        return prefixedKey("_is_executed");
    }

    private String prefixedKey(String suffix) {
        return keyPrefix + suffix;
    }
}
