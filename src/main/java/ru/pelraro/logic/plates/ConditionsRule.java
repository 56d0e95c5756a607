/*
 * Builds a fresh ConditionChecker on every visibility check, so each check reads the variables
 * anew; events are ignored.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.List;

import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.ConditionChecker;

/**
 * Visible when all the conditions hold over the app's variables.
 */
public class ConditionsRule implements PlateRule {

    private final List<Condition> conditions;

    public ConditionsRule(List<Condition> conditions) {
        this.conditions = conditions;
    }

    @Override
    public boolean isVisible(Context context) {
        return new ConditionChecker(context).evaluateAll(conditions);
    }

    @Override
    public void onEvent(Event event) {
    }
}
