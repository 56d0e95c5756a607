/*
 * Implements AuthAction by writing the message into its view and showing it; hideError only hides
 * the view, so the old text stays until the next showError replaces it.
 */
package ru.pelraro.auth;

import android.view.View;
import android.widget.TextView;

/** Shows a login error as the text of a view of its own, hidden while there is none. */
public class TextErrorView implements AuthAction {

    private final TextView view;

    public TextErrorView(TextView view) {
        this.view = view;
    }

    @Override
    public void showError(String message) {
        view.setText(message);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        view.setVisibility(View.GONE);
    }
}
