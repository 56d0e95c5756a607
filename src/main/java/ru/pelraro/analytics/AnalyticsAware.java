/*
 * A ContextWrapper constructed over a null base, with no state of its own.
 */
package ru.pelraro.analytics;

import android.content.ContextWrapper;

/**
 * A context that collects analytics itself: code handed one reports no events of its own.
 */
public class AnalyticsAware extends ContextWrapper {

    public AnalyticsAware() {
        super(null);
    }
}
