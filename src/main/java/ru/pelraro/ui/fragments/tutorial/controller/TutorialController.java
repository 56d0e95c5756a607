package ru.pelraro.ui.fragments.tutorial.controller;

/** Decides which tutorial a screen shows, and when. */
public interface TutorialController {
}
