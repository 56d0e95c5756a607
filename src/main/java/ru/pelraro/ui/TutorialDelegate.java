package ru.pelraro.ui;

/** Shows the tutorials of a screen. */
public interface TutorialDelegate {
}
