/*
 * Every field is final and set once in the constructor. View here resolves to the inherited
 * TutorialPresenter.View, not an Android view, because android.view.View is never imported.
 */
package ru.pelraro.ui.fragments.tutorial;

/**
 * The presenter FilePickerPresenterFactory.createTutorialPresenter makes of a tutorial's view, config and
 * listener; nothing in the app asks for one yet, so it holds them and does nothing more.
 */
public class TutorialPresenterImpl implements TutorialPresenter {

    private final View view;
    private final Tutorial.Config config;
    private final TutorialListener listener;
    private final TutorialManager tutorialManager;

    public TutorialPresenterImpl(View view, Tutorial.Config config, TutorialListener listener, TutorialManager tutorialManager) {
        this.view = view;
        this.config = config;
        this.listener = listener;
        this.tutorialManager = tutorialManager;
    }
}
