package ru.pelraro.ui.fragments.tutorial;

/** Hears of a tutorial the presenter runs. */
public interface TutorialListener {
}
