/*
 * A lazily created, process-wide singleton that keeps only the application context, so holding it
 * never retains an activity. from is synchronized, so concurrent first calls still create just one
 * instance.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.content.Context;

/** The tutorials of the app, one manager for the application. */
public class TutorialManager {

    private static TutorialManager instance;

    private final Context context;

    private TutorialManager(Context context) {
        this.context = context;
    }

    public static synchronized TutorialManager from(Context context) {
        if (instance == null) {
            instance = new TutorialManager(context.getApplicationContext());
        }
        return instance;
    }
}
