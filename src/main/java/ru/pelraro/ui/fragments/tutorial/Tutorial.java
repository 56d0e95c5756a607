package ru.pelraro.ui.fragments.tutorial;

/** A tutorial of the app's screens. */
public interface Tutorial {

    /** What a tutorial shows; the presenter factory hands it to the tutorial's presenter. */
    interface Config {
    }
}
