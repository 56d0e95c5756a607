/*
 * Sets a keyed view tag; View.setTag throws unless the key is an id resource.
 */
package ru.pelraro.util;

import android.view.View;

/** Keeps values on views under the app's tag ids. */
public class ViewTagHelper {

    public void setTag(View view, int key, Object value) {
        view.setTag(key, value);
    }
}
