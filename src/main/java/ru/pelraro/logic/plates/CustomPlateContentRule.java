/*
 * Checks the custom info in order and stops at the first null, so a missing info, text object or
 * button list hides the plate instead of failing.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.text.TextUtils;

/**
 * Visible when the custom plate has something to show: a text and at least one button.
 */
public class CustomPlateContentRule implements PlateRule {

    private final CustomPlateInfo info;

    public CustomPlateContentRule(CustomPlateInfo info) {
        this.info = info;
    }

    @Override
    public boolean isVisible(Context context) {
        return info != null && info.getText() != null && !TextUtils.isEmpty(info.getText().getText())
                && info.getButtons() != null && !info.getButtons().isEmpty();
    }

    @Override
    public void onEvent(Event event) {
    }
}
