/*
 * Holds one shared instance, made lazily on the first getInstance call and returned by every later
 * call; it keeps LinkMovementMethod's link handling.
 */
package ru.pelraro.widget;

import android.text.method.LinkMovementMethod;

/** Makes the links of a text clickable. */
public class ClickableMovementMethod extends LinkMovementMethod {

    private static ClickableMovementMethod instance;

    public static ClickableMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }
}
