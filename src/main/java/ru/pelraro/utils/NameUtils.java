/*
 * Joins the non-empty name parts with single spaces and skips null and empty ones; for example
 * ("Ann", null, "", "Lee") gives "Ann Lee".
 */
package ru.pelraro.utils;

import android.text.TextUtils;

/** Names of people as the app shows them. */
public final class NameUtils {

    private NameUtils() {
    }

    /** The parts that are set, in the order given, joined by a space; "" when none is. */
    public static String getFullName(String... parts) {
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // The space goes before every appended part except the first.
                name.append(name.length() > 0 ? " " : "").append(part);
            }
        }
        return name.toString();
    }
}
