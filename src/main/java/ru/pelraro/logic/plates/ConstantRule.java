/*
 * Returns the fixed visibility given at construction and ignores events; inside AndRule, false
 * hides the whole plate, and inside OrRule, true shows it.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

/**
 * Always visible, or never.
 */
public class ConstantRule implements PlateRule {

    private final boolean visible;

    public ConstantRule(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible(Context context) {
        return visible;
    }

    @Override
    public void onEvent(Event event) {
    }
}
