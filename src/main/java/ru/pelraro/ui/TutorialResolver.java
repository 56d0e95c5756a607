package ru.pelraro.ui;

import ru.pelraro.ui.fragments.tutorial.controller.TutorialController;

/** The activity that shows the tutorials of its screens. */
public interface TutorialResolver {

    TutorialDelegate getTutorialDelegate();

    TutorialController getTutorialController();
}
