/*
 * Declares the exchange between the login form's presenter and its view. The view forwards typing,
 * Next, Back and the SMS switch. The presenter replies with the step to show, values for the
 * fields, and errors.
 */
package ru.pelraro.ui.auth;

/**
 * The two-step login form: the login first, then the password (or a code by SMS). The presenter
 * keeps the step and the login; the view shows them and signs in when the presenter says so.
 */
public interface TwoStepAuthPresenter {

    View.Step getStep();

    void onLoginChanged(String login);

    /** The login passed its checks; the form moves on. */
    void onLoginChecked(String login);

    void showPasswordWithSms();

    /** Next on the form, with the password typed so far. */
    void onNextClicked(String password);

    /** Back on the form; false when it is already on the login step. */
    boolean onBackPressed();

    interface View {

        enum Step {
            LOGIN,
            PASSWORD,
            PASSWORD_WITHOUT_RESTORE,
            PASSWORD_WITH_SMS
        }

        enum Theme {
            LEELOO_UNIVERSAL_WINDOW,
            UNIVERSAL_WINDOW_ROUND_ICONS
        }

        void showStep(Step step);

        /**
         * With goNext true, the view presses Next right after filling the login.
         */
        void onLoginSet(String login, boolean goNext);

        void onPasswordSet(String password);

        /**
         * For errors on the login step; showError serves the password steps.
         */
        void showFirstStepError(String message);

        void showError(String message);
    }

    /** The view that also signs in with what the form holds. */
    interface LoginFlowInitiator extends View {

        void startLogin(String login, String password);
    }
}
