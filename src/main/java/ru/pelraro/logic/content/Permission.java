/*
 * Ties each app permission to its platform name and checks it through ContextCompat.
 */
package ru.pelraro.logic.content;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/** A runtime permission that the app's features ask for. */
public enum Permission {
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * The platform string, such as android.permission.READ_CONTACTS, used by both checks and
     * requests.
     */
    private final String name;

    Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app has still to ask the user for it. */
    public boolean shouldBeRequested(Context context) {
        // Simply the negation of isGranted; it does not weigh whether the user refused before.
        return !isGranted(context);
    }
}
