/*
 * A static holder of the application context, set by init; before init, getContext returns null.
 * createSettingsStore makes a new instance on every call.
 */
package ru.pelraro.mailapp;

import android.content.Context;
import ru.pelraro.flexsettings.store.SettingsStore;

/** The application's parts for code that has no context of its own. */
public final class AppComponent {

    private static Context context;

    private AppComponent() {
    }

    /** Called by the application when it is created. */
    public static void init(Context context) {
        // Only the application context is stored, so the static field keeps no screen alive.
        AppComponent.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** A new, empty settings tree. */
    public static SettingsStore createSettingsStore() {
        return new SettingsStore();
    }
}
