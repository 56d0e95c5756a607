/*
 * Chainable holder: each setter returns this, and SearchMailsFragment.applyFilter reads the values
 * back to build a Snackbar.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.view.View;

/** What a snackbar shows: its message, an action with its text, and how long it stays. */
public class SearchFilter {

    private String message;
    private String actionText;
    private View.OnClickListener action;
    /**
     * Passed unchanged to Snackbar.make; stays 0 when setDuration is never called.
     */
    private int duration;

    public SearchFilter setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Text and listener are set as a pair; applyFilter adds the action only when the listener is
     * non-null.
     */
    public SearchFilter setAction(String actionText, View.OnClickListener action) {
        this.actionText = actionText;
        this.action = action;
        return this;
    }

    public SearchFilter setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public String getActionText() {
        return actionText;
    }

    public View.OnClickListener getAction() {
        return action;
    }

    public int getDuration() {
        return duration;
    }
}
