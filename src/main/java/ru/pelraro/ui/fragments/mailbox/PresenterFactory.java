package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import ru.pelraro.ui.auth.welcome.WelcomeContract;

/** Builds the presenters of the app's screens; the application keeps one in the Locator. */
public interface PresenterFactory {

    WelcomeContract createWelcomePresenter(WelcomeContract.WelcomeView view, Context context);
}
