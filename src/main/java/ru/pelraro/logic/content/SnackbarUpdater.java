/*
 * Builds a Snackbar on the coordinator layout from a SearchFilter's message, duration and optional
 * action, then shows it at once; showSnackbar is another name for show.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelraro.ui.fragments.mailbox.SearchFilter;

/** Shows the snackbars of a screen over its coordinator layout. */
public class SnackbarUpdater {

    private final ViewGroup coordinator;

    public SnackbarUpdater(ViewGroup coordinator, LayoutInflater inflater, Context context) {
        this.coordinator = coordinator;
    }

    public void show(SearchFilter snackbar) {
        Snackbar bar = Snackbar.make(coordinator, snackbar.getMessage(), snackbar.getDuration());
        // Without action text no action is set, so the bar has no button even when getAction
        // returns a listener.
        if (snackbar.getActionText() != null) {
            bar.setAction(snackbar.getActionText(), snackbar.getAction());
        }
        bar.show();
    }

    public void showSnackbar(SearchFilter snackbar) {
        show(snackbar);
    }
}
