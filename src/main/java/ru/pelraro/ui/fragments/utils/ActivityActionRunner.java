/*
 * Built with from, given an action through the chainable setAction, then run by execute. execute
 * checks isFinishing at the moment it runs, not when the action was set.
 */
package ru.pelraro.ui.fragments.utils;

import android.app.Activity;

/** Runs an action for an activity unless it is finishing by then. */
public class ActivityActionRunner {

    private final Activity activity;
    private Runnable action;

    private ActivityActionRunner(Activity activity) {
        this.activity = activity;
    }

    public static ActivityActionRunner from(Activity activity) {
        return new ActivityActionRunner(activity);
    }

    public ActivityActionRunner setAction(Runnable action) {
        this.action = action;
        return this;
    }

    public void execute() {
        // With no action set, execute does nothing.
        if (action != null && !activity.isFinishing()) {
            action.run();
        }
    }
}
