/*
 * Sends one Activity_View event per call through the tracker found for the activity, with a single
 * parameter: the activity class's simple name.
 */
package ru.pelraro.util.analytics;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/** Reports the app's screens to the analytics. */
public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    public static void trackActivity(Activity activity) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("activity", activity.getClass().getSimpleName());
        AnalyticsTracker.from(activity).trackEvent("Activity_View", params);
    }
}
