/*
 * Holds one Bundle under a fixed key of the saved instance state. restoreState replaces it only
 * when a saved bundle exists under that key; otherwise the current one, possibly empty, stays.
 */
package ru.pelraro.lifecycle;

import android.os.Bundle;

/** Keeps a screen's state in its saved instance state. */
public class BundleStateStorage implements Lifecycle {

    private static final String KEY = "bundle_state_storage";

    private Bundle state = new Bundle();

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBundle(KEY) != null) {
            state = savedInstanceState.getBundle(KEY);
        }
    }

    public void saveState(Bundle outState) {
        outState.putBundle(KEY, state);
    }

    public void clear() {
        state.clear();
    }
}
