/*
 * Compares the library singleton's current bandwidth quality with the quality given, so the plate
 * shows only while that exact quality is measured. For example, a rule for POOR hides as soon as
 * the measurement moves to MODERATE.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

/**
 * Visible while the measured quality of the connection is the rule's.
 */
public class ConnectionQualityRule implements PlateRule {

    private final ConnectionQuality quality;

    public ConnectionQualityRule(ConnectionQuality quality) {
        this.quality = quality;
    }

    @Override
    public boolean isVisible(Context context) {
        return ConnectionClassManager.getInstance().getCurrentBandwidthQuality() == quality;
    }

    @Override
    public void onEvent(Event event) {
    }
}
