/*
 * Uses the link text itself as the ExecutionFlag key and reads the flag anew on each check; an
 * empty or null text hides the plate at once.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.ui.fragments.adapter.ExecutionFlag;

/**
 * Visible while the plate's link text names a flag not yet marked executed (by the plate's
 * action or its dismissal).
 */
public class LinkTextRule implements PlateRule {

    private final String linkText;

    public LinkTextRule(String linkText) {
        this.linkText = linkText;
    }

    @Override
    public boolean isVisible(Context context) {
        return !TextUtils.isEmpty(linkText) && !new ExecutionFlag(context, linkText).isExecuted();
    }

    @Override
    public void onEvent(Event event) {
    }
}
