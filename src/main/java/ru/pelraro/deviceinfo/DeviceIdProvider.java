/*
 * Reads the ANDROID_ID value from the secure settings through the Context's content resolver,
 * looking it up afresh on each call.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;
import android.provider.Settings;

/** The identifiers of the device. */
public class DeviceIdProvider {

    /** The device's Android id (Settings.Secure.ANDROID_ID), or null. */
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
