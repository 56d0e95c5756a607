/*
 * Keeps two one-way flags in the private "promo_settings" preferences file. Each flag starts
 * false, so its promo shows, and once markMenuOpened or onSettingsOpened sets it to true, no
 * method here clears it.
 */
package ru.pelraro.logic.promo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app promotes in the drawer until the user has seen it: the drawer's menu button stays
 * highlighted until the drawer is opened, the settings promo until the settings are opened.
 */
public class PromoSettings {

    private static final String MENU_OPENED = "menu_opened";
    private static final String SETTINGS_OPENED = "settings_opened";

    private final SharedPreferences preferences;

    public PromoSettings(Context context) {
        preferences = context.getSharedPreferences("promo_settings", Context.MODE_PRIVATE);
    }

    public boolean isMenuHighlighted() {
        // Read with false as the default, so a fresh install highlights the menu.
        return !preferences.getBoolean(MENU_OPENED, false);
    }

    public void markMenuOpened() {
        preferences.edit().putBoolean(MENU_OPENED, true).apply();
    }

    public boolean shouldShowPromo() {
        return !preferences.getBoolean(SETTINGS_OPENED, false);
    }

    /**
     * Follows the same flag as shouldShowPromo, so the settings field is highlighted exactly while
     * the promo shows.
     */
    public boolean needHighlightFieldOnSettings() {
        return shouldShowPromo();
    }

    public void onSettingsOpened() {
        preferences.edit().putBoolean(SETTINGS_OPENED, true).apply();
    }
}
