/*
 * Combines rules with logical AND: isVisible stops at the first hidden rule, so later rules are
 * not asked, and an empty rule set is visible.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Visible when every rule is, checked in order until one is not; the events go to every rule.
 */
public class AndRule implements PlateRule {

    private final List<PlateRule> rules;

    public AndRule(PlateRule... rules) {
        // Arrays.asList wraps the varargs array as a fixed-size list.
        this.rules = Arrays.asList(rules);
    }

    @Override
    public boolean isVisible(Context context) {
        for (PlateRule rule : rules) {
            if (!rule.isVisible(context)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onEvent(Event event) {
        for (PlateRule rule : rules) {
            rule.onEvent(event);
        }
    }
}
