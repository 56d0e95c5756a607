/*
 * Host contract for the universal sign-in screen: an enabled flag, primary and secondary auth
 * actions for a frame, and the theme.
 */
package ru.pelraro.ui.auth.universal;

import android.view.View;

import ru.pelraro.auth.AuthAction;
import ru.pelraro.ui.auth.TwoStepAuthPresenter;

public interface UniversalAuthHost {

    boolean isUniversalAuthEnabled();

    AuthAction getPrimaryAuthAction(View frame);

    AuthAction getSecondaryAuthAction(View frame);

    TwoStepAuthPresenter.View.Theme getTheme();
}
