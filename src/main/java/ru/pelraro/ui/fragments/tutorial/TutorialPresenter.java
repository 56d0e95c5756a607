package ru.pelraro.ui.fragments.tutorial;

/** Runs a tutorial on its view. */
public interface TutorialPresenter {

    /** Where the tutorial shows. */
    interface View {
    }
}
