package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings; the screen is not built yet, only where the settings that requests read are
 * kept.
 */
public class SettingsActivity extends Activity {

    public static final String PREF_LOAD_IMAGES = "load_images";

    /** Whether images of letters are loaded; on unless the user turned it off. */
    public static boolean isLoadImagesEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_LOAD_IMAGES, true);
    }
}
