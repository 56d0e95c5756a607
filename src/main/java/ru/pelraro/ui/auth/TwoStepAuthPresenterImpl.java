/*
 * Keeps the current step and the last typed login, and moves between steps on Next, Back and the
 * SMS switch, telling the view each time. The login is stored as typed and checked only on Next.
 * The password is never stored, only passed on to startLogin.
 */
package ru.pelraro.ui.auth;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.LoginScreenFragment;

/**
 * The two-step login: an empty login or password is refused with an error, a login that is not an
 * address stays on the first step, the password step offers the restore link for the app's own
 * mail domain only.
 */
public class TwoStepAuthPresenterImpl implements TwoStepAuthPresenter {


    private final Context appContext;
    private final LoginFlowInitiator view;
    /**
     * Starts on LOGIN with loginEmpty true, so Next before any typing shows the empty-login error.
     */
    private View.Step step = View.Step.LOGIN;
    private String login;
    private boolean loginEmpty = true;

    /** The theme is the design's the form is shown in; the steps are the same in all of them. */
    public TwoStepAuthPresenterImpl(Context appContext, LoginFlowInitiator loginFlowInitiator, View.Theme theme) {
        this.appContext = appContext;
        this.view = loginFlowInitiator;
    }

    @Override
    public View.Step getStep() {
        return step;
    }

    @Override
    public void onLoginChanged(String login) {
        setLoginEmpty(TextUtils.isEmpty(login));
        updateLogin(login);
    }

    protected void setLoginEmpty(boolean loginEmpty) {
        this.loginEmpty = loginEmpty;
    }

    protected void updateLogin(String login) {
        this.login = login;
    }

    @Override
    public void onNextClicked(String password) {
        // On the login step the password argument is ignored; on any password step, SMS included,
        // an empty password is refused before sign-in.
        if (step == View.Step.LOGIN) {
            if (loginEmpty) {
                view.showFirstStepError(appContext.getString(R.string.login_empty_error));
            } else {
                onLoginChecked(login);
            }
        } else if (TextUtils.isEmpty(password)) {
            view.showError(appContext.getString(R.string.password_empty_error));
        } else {
            view.startLogin(login, password);
        }
    }

    @Override
    public void onLoginChecked(String login) {
        if (LoginScreenFragment.isValidEmail(login)) {
            showStep(getNextStep());
        } else {
            view.showFirstStepError(appContext.getString(R.string.invalid_login_error));
        }
    }

    /** The step after the login: the password, with the restore link where the mail domain is ours. */
    protected View.Step getNextStep() {
        // Reads the stored field, not onLoginChecked's argument; the two match on the path from
        // onNextClicked.
        return EmailServiceResources.MailServiceResources.fromAccount(login).isMailDomain()
                ? View.Step.PASSWORD : View.Step.PASSWORD_WITHOUT_RESTORE;
    }

    @Override
    public void showPasswordWithSms() {
        // Ignored on the login step, so the SMS step is reached only from a password step.
        if (step != View.Step.LOGIN) {
            showStep(View.Step.PASSWORD_WITH_SMS);
        }
    }

    protected void showStep(View.Step step) {
        // The step is stored before the view hears of it, so a view reading getStep during
        // showStep sees the new value.
        this.step = step;
        view.showStep(step);
    }

    @Override
    public boolean onBackPressed() {
        if (step == View.Step.LOGIN) {
            return false;
        }
        // The password is cleared, the login step shown, then the stored login put back with
        // goNext false, so the form does not advance again.
        view.onPasswordSet(null);
        showStep(View.Step.LOGIN);
        view.onLoginSet(login, false);
        return true;
    }
}
