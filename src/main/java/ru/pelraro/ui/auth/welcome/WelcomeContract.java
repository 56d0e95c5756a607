/*
 * The presenter updates the icon and closes; the view applies an icon type and finishes its
 * activity.
 */
package ru.pelraro.ui.auth.welcome;

/** The welcome screen's presenter and the view it drives. */
public interface WelcomeContract {

    void updateIcon();

    void closeWelcome();

    interface WelcomeView {

        void applyIconType(IconType iconType);

        void finishActivity();
    }
}
