/*
 * Gives screens the tutorial delegate and controller, and the listener for the three possible
 * outcomes of the edit-mode tutorial.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.tutorial.controller.TutorialController;

/** The activity that shows the tutorials of its screens. */
public interface TutorialResolver {

    TutorialDelegate getTutorialDelegate();

    TutorialController getTutorialController();

    EditModeTutorialListener getEditModeTutorialListener();

    /** What the user did with the edit-mode tutorial. */
    interface EditModeTutorialListener {

        /** Tapped the avatar. */
        void onTutorialAccepted();

        /** Pressed the close button. */
        void onTutorialClosed();

        /** Touched elsewhere. */
        void onTutorialDismissed();
    }
}
