/*
 * Combines rules with logical OR: isVisible stops at the first visible rule, and an empty rule set
 * is hidden.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Visible when any rule is; the events go to every rule.
 */
public class OrRule implements PlateRule {

    private final List<PlateRule> rules;

    public OrRule(PlateRule... rules) {
        // The varargs array is wrapped as a fixed-size list.
        this.rules = Arrays.asList(rules);
    }

    @Override
    public boolean isVisible(Context context) {
        for (PlateRule rule : rules) {
            if (rule.isVisible(context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(Event event) {
        for (PlateRule rule : rules) {
            rule.onEvent(event);
        }
    }
}
