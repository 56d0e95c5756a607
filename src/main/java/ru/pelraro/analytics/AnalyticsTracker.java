/*
 * Every public reporting method forwards its name and parameters unchanged to sendEvent, which
 * passes them to AnalyticsBackend.report. The different method names carry no different behaviour.
 * The tracker keeps no state, so any instance reports the same way.
 */
package ru.pelraro.analytics;

import android.content.Context;
import analytics.backend.AnalyticsBackend;
import java.util.Map;

/**
 * Reports named events with their parameters to the analytics backend.
 */
public class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /**
     * Returns a new tracker on every call; the context is neither used nor kept.
     */
    public static AnalyticsTracker from(Context context) {
        return new AnalyticsTracker();
    }

    public static AnalyticsTracker getInstance(Context context) {
        return from(context);
    }

    /**
     * This is the one place events leave the app; the name and params go to the backend as given.
     */
    public void sendEvent(String name, Map<String, String> params) {
        AnalyticsBackend.report(name, params);
    }

    public void logEvent(String name, Map<String, String> params) {
        sendEvent(name, params);
    }

    public void trackEvent(String name, Map<String, String> params) {
        sendEvent(name, params);
    }

    /** An event with the details that identify the user's action. */
    public void trackDetailedEvent(String name, Map<String, String> params) {
        sendEvent(name, params);
    }

    public void requestEvent(String name, Map<String, String> params) {
        sendEvent(name, params);
    }

    /** An event of a banner (a partner's offer) with its details. */
    public void requestBannerEvent(String name, Map<String, String> params) {
        sendEvent(name, params);
    }

    public void track(String name, Map<String, String> params) {
        sendEvent(name, params);
    }

    /** An event with the user's account among its details. */
    public void trackUniEvent(String name, Map<String, String> params) {
        sendEvent(name, params);
    }
}
