package ru.pelraro.ui;

import android.app.Activity;

import ru.pelraro.ui.fragments.tutorial.controller.TutorialController;

/** The tutorials of an activity's screens; the main screen has none of its own to show. */
public class ActivityTutorialDelegate implements TutorialDelegate, TutorialController {

    public ActivityTutorialDelegate(Activity activity) {
    }

    /** Called once the activity is created. */
    public void init() {
    }
}
