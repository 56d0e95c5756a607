/*
 * Static helper, never instantiated, that sets a view's text from a string resource id.
 */
package ru.pelraro.config.text;

import android.support.annotation.StringRes;
import android.widget.TextView;

/** Puts the app's texts on its views. */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    public static void setText(TextView view, @StringRes int text) {
        view.setText(text);
    }
}
