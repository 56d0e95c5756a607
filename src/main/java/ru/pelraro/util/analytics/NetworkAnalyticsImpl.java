/*
 * Gives the network layer its NetworkAnalytics, built around the context passed in.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import ru.pelraro.network.NetworkAnalytics;

/** The application's {@link NetworkAnalytics}. */
public class NetworkAnalyticsImpl implements NetworkAnalytics {

    private final Context context;

    public NetworkAnalyticsImpl(Context context) {
        this.context = context;
    }
}
