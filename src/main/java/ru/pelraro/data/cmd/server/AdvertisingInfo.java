/*
 * Reads the advertising info from Google Play services and maps it to strings, turning the
 * lookup's known failures into null.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import ru.pelraro.util.log.Log;

/**
 * The device's advertising id and whether the user lets it track ads, from Google Play services;
 * both are null where the services can't tell them. The services block: call off the main thread.
 */
public final class AdvertisingInfo {

    private static final Log LOG = Log.getLog(AdvertisingInfo.class);

    private AdvertisingInfo() {
    }

    @Nullable
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = getInfo(context);
        return info == null ? null : info.getId();
    }

    /** "1" when ads may be tracked, "0" when the user limited it, null when unknown. */
    @Nullable
    public static String isAdsEnabled(Context context) {
        // Each public method calls getInfo anew, so calling both makes two separate blocking
        // lookups.
        AdvertisingIdClient.Info info = getInfo(context);
        return info == null ? null : info.isLimitAdTrackingEnabled() ? "0" : "1";
    }

    @Nullable
    private static AdvertisingIdClient.Info getInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            LOG.w("No advertising id: " + e);
            return null;
        }
    }
}
