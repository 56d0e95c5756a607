/*
 * Presenter for the welcome screen that keeps no state beyond its view and context. updateIcon
 * reads the welcome icon type from the current configuration and passes it to the view, and
 * closeWelcome asks the view to finish its activity.
 */
package ru.pelraro.ui.auth.welcome;

import android.content.Context;

import ru.pelraro.config.ConfigurationRepository;

public class WelcomePresenter implements WelcomeContract {

    private final WelcomeContract.WelcomeView view;
    private final Context context;

    public WelcomePresenter(WelcomeContract.WelcomeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void updateIcon() {
        view.applyIconType(resolveIconType());
    }

    @Override
    public void closeWelcome() {
        view.finishActivity();
    }

    private IconType resolveIconType() {
        return ConfigurationRepository.from(context).getConfiguration().getWelcomeLoginConfig().getIconType();
    }
}
