/*
 * A base form for subclasses: onCreateView wires the two step layouts, the buttons and the
 * optional error views, while the error view factories, the next-button action and the code-auth
 * hooks are left empty to be overridden. The Screen subclasses switch between the login step and
 * the password step, recording the current step in mScreen and whether a restore link may show in
 * mRestoreAvailable, which the keyboard listeners read. startLogin runs a LoginRequest, and on
 * success onLoginSucceeded adds the device account with its token and the extras gathered from
 * messages before finishing the sign-in. onDestroy cancels any pending request.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.my.mail.R;

import java.net.HttpURLConnection;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.auth.request.LoginRequest;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.ui.KeyboardVisibilityHelper;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

/**
 * The login form: the login step, then the password step, shown by its screens. Signing in asks
 * the mail server for the account's auth token; the account is then added to the device's
 * accounts with that token and the main screen opens.
 */
public class LoginScreenFragment extends Fragment implements BaseToolbarActivity.ToolbarCallback {

    private static final Log LOG = Log.getLog(LoginScreenFragment.class);
    /**
     * Token type under which the sign-in token is stored; ConfirmationActivity uses the same
     * string.
     */
    private static final String AUTH_TOKEN_TYPE = "ru.pelraro";

    protected View mFirstStepLayout;
    protected View mSecondStepLayout;
    protected EditText mLoginView;
    protected EditText mPasswordView;
    protected View mRestorePassword;
    protected View smsView;
    protected InputView mInputView;
    protected LoginField mLoginField;
    protected KeyboardVisibilityHelper visibilityHelper;
    /**
     * Set by subclasses before onCreateView, which hands its value to the KeyboardVisibilityHelper
     * once; assigning it later does not reach the helper.
     */
    protected KeyboardVisibilityHelper.KeyboardVisibilityListener keyboardVisibilityListener;

    /**
     * Created at construction and exposed so subclasses can attach the same actions to their own
     * views.
     */
    protected final View.OnClickListener restorePasswordClickListener = v -> openRestorePassword();
    protected final View.OnClickListener addAccountClickListener = v -> openRegistration();

    private View mNextButton;
    private View mProgress;
    private View mErrorDescription;
    /**
     * Both error views may be null, as the default factories return, and every use checks for
     * null.
     */
    private AuthAction mFirstStepError;
    private AuthAction mError;
    private Screen mScreen;
    /**
     * True only while a password step with its restore link is shown; the keyboard listeners touch
     * the link only then.
     */
    private boolean mRestoreAvailable;
    private Message.Handler mMessageHandler;
    /**
     * Accumulates the bundles of every message received; they are added to the sign-in result,
     * later keys overwriting earlier ones.
     */
    private final Bundle mResultExtras = new Bundle();
    /**
     * Holds only the latest request; startLogin cancels the previous one before replacing it.
     */
    private LoginRequest mLoginRequest;
    /**
     * Set once a sign-in has added its account; nothing in this class resets it.
     */
    private boolean mLoginFinished;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.login_screen, container, false);
        mFirstStepLayout = view.findViewById(R.id.first_step);
        mSecondStepLayout = view.findViewById(R.id.second_step);
        mLoginView = view.findViewById(R.id.login);
        mPasswordView = view.findViewById(R.id.password);
        mRestorePassword = view.findViewById(R.id.restore_password);
        smsView = view.findViewById(R.id.sms_view);
        mErrorDescription = view.findViewById(R.id.error_description);
        mNextButton = view.findViewById(R.id.next);
        mProgress = view.findViewById(R.id.progress);
        mInputView = new InputView();
        mLoginField = new LoginField((TextView) view.findViewById(R.id.login_field));
        // The error view factories run after all views are found, so an override can look up its
        // views in the inflated layout.
        mFirstStepError = createFirstStepErrorView(view);
        mError = createErrorView(view);
        mRestorePassword.setOnClickListener(restorePasswordClickListener);
        mNextButton.setOnClickListener(v -> onNextClicked());
        visibilityHelper = new KeyboardVisibilityHelper(view);
        visibilityHelper.setListener(keyboardVisibilityListener);
        // The handler exists only after onCreateView, so onMessage must not be called before it.
        mMessageHandler = createMessageHandler();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels before super so the login request stops together with the fragment.
        cancelPendingRequests();
        super.onDestroy();
    }

    /** Where the login step shows its errors; none by default. */
    protected AuthAction createFirstStepErrorView(View view) {
        return null;
    }

    /** Where the password step shows its errors; none by default. */
    protected AuthAction createErrorView(View view) {
        return null;
    }

    protected Message.Handler createMessageHandler() {
        return new BaseMessageHandler();
    }

    /** A message from another part of the sign-in flow, e.g. the login to sign in with. */
    public void onMessage(Message message) {
        mMessageHandler.onMessageReceived(message);
    }

    /**
     * Left empty: a subclass decides what the next button does on each step.
     */
    protected void onNextClicked() {
    }

    @Override
    public boolean onBackPressed() {
        // Not consumed, so the activity handles back itself.
        return false;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Both show methods do nothing when the matching factory returned null.
     */
    public void showFirstStepError(String message) {
        if (mFirstStepError != null) {
            mFirstStepError.showError(message);
        }
    }

    public void showError(String message) {
        if (mError != null) {
            mError.showError(message);
        }
    }

    /** Clears the errors of the form. */
    protected void resetLoginState() {
        // Called at each startLogin, so errors from a previous attempt vanish when a new one
        // begins.
        if (mFirstStepError != null) {
            mFirstStepError.hideError();
        }
        if (mError != null) {
            mError.hideError();
        }
    }

    protected View getErrorDescriptionView() {
        return mErrorDescription;
    }

    protected EditText getEmailInput() {
        return mLoginView;
    }

    protected KeyboardVisibilityHelper.KeyboardVisibilityListener getKeyboardListener() {
        return keyboardVisibilityListener;
    }

    protected void showKeyboard(View view) {
        // Focus comes first since the input method shows for the focused view; SHOW_IMPLICIT marks
        // the request as not made explicitly by the user.
        view.requestFocus();
        InputMethodManager input = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case the keyboard is simply not shown.
        if (input != null) {
            input.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public String getLogin() {
        // Trimmed, so "  ann " becomes "ann"; null before the views exist.
        return mLoginView == null ? null : mLoginView.getText().toString().trim();
    }

    protected EmailServiceResources.MailServiceResources getEmailServiceType() {
        // Follows whatever is in the login field at call time.
        return EmailServiceResources.MailServiceResources.fromAccount(getLogin());
    }

    /** The type of the accounts this form adds to the device. */
    protected String getAccountPackage() {
        return "com.my.mail";
    }

    /** How the account signs in, as its login tells; the external patterns hold for logins from outside. */
    protected Authenticator.Type getAccountType(String login, boolean external) {
        // onLoginSucceeded always passes external as false.
        return Authenticator.Type.DEFAULT;
    }

    protected boolean isLoginFinished() {
        return mLoginFinished;
    }

    /** Asks whether the login may sign in by a one-time code instead; no by default. */
    protected void requestCodeAuth() {
    }

    /**
     * With these defaults the code-auth path never opens: canSwitchToCodeAuth is false and the
     * other two hooks do nothing.
     */
    protected boolean canSwitchToCodeAuth() {
        return false;
    }

    protected void switchToCodeAuth() {
    }

    protected void cancelPendingRequests() {
        // Null before the first startLogin.
        if (mLoginRequest != null) {
            mLoginRequest.cancel();
        }
    }

    /** Starts fetching the new account's mail. */
    protected void startMailboxSync() {
        LOG.d("Mailbox added: " + getLogin());
    }

    protected void onAuthError(String errorMessage, int errorCode) {
        LOG.d("Sign-in failed: " + errorCode);
    }

    public void startLogin(final String login, final String password) {
        // Cancels the earlier request before its only reference is replaced.
        cancelPendingRequests();
        resetLoginState();
        showProgress(true);
        // The application context keeps the request from holding the activity; getContext must be
        // non-null here, so the fragment has to be attached.
        Context context = getContext().getApplicationContext();
        mLoginRequest = new LoginRequest(context, login, password);
        mLoginRequest.execute(Locator.locate(context, ArbiterContext.class))
                .observe(CommandContext.mainThread(), new Command2.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        // The callback can arrive after the fragment was detached; its views and
                        // resources must not be touched then, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        showProgress(false);
                        if (status instanceof CommandStatus.OK) {
                            onLoginSucceeded(login, password, (String) status.getData());
                        } else if (status instanceof CommandStatus.ERROR && "user".equals(status.getData())) {
                            onAuthError(getString(getEmailServiceType().getServerLoginErrorTextId()),
                                    HttpURLConnection.HTTP_UNAUTHORIZED);
                        } else {
                            onAuthError(null, -1);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (isAdded()) {
                            showProgress(false);
                            onAuthError(null, -1);
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    private void onLoginSucceeded(String login, String password, String token) {
        // The account type comes from getAccountPackage, so subclasses that override it store
        // accounts under their own type.
        Account account = new Account(login, getAccountPackage());
        AccountManager2 accountManager = Authenticator.getAccountManagerWrapper(getContext());
        Bundle userData = new Bundle();
        // Stored as the enum name, "DEFAULT" with the default getAccountType.
        userData.putString("type", getAccountType(login, false).name());
        // The account is added before the token is set, since setAuthToken works on an account
        // already on the device.
        accountManager.addAccountExplicitly(account, password, userData);
        accountManager.setAuthToken(account, AUTH_TOKEN_TYPE, token);
        // Marked finished before sync and the result, so isLoginFinished is already true while
        // they run.
        mLoginFinished = true;
        startMailboxSync();

        // mResultExtras go last, so a message bundle holding the account name or type keys
        // replaces the values just put.
        AuthIntentUtils.finishSignIn(getActivity(), new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                .putExtras(mResultExtras));
    }

    private void showProgress(boolean shown) {
        // Disabling next while the progress shows keeps a second tap from starting another
        // sign-in.
        mProgress.setVisibility(shown ? View.VISIBLE : View.GONE);
        mNextButton.setEnabled(!shown);
    }

    private void openRestorePassword() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.restore_password_url))));
    }

    private void openRegistration() {
        // setPackage keeps the implicit intent inside this app; it reaches RegistrationActivity by
        // its action.
        Intent intent = new Intent("ru.pelraro.auth.REGISTRATION").setPackage(getContext().getPackageName());
        // Started from the activity, not the fragment, so the activity's onActivityResult gets the
        // result under this request code.
        getActivity().startActivityForResult(intent, 3466);
    }

    public static boolean hasAccount(Context context, String login, String accountType) {
        // Names are compared exactly: "Ann" and "ann" are different accounts here.
        for (Account account : Authenticator.getAccountManagerWrapper(context).getAccountsByType(accountType)) {
            if (account.name.equals(login)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        // null is reported as invalid rather than throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The input of the step on screen: the login on the login step, else the password. */
    public class InputView {
        /**
         * Picks the field by which step layout is visible, so a Screen must have set the
         * visibilities first; while the login step is hidden, the password gets the value.
         */
        public void setValue(String value) {
            (mFirstStepLayout.getVisibility() == View.VISIBLE ? mLoginView : mPasswordView).setText(value);
        }
    }

    /** The login the password step is for. */
    public static class LoginField {
        private final TextView view;

        LoginField(TextView view) {
            this.view = view;
        }

        public void setLogin(String login) {
            view.setText(login);
        }
    }

    /** A step of the form on screen. */
    public abstract class Screen {
        public void show() {
            // Subclasses call super.show first, so mScreen is updated before their views change.
            mScreen = this;
        }
    }

    /** The login step. */
    public class BaseLoginScreen extends Screen {
        @Override
        public void show() {
            super.show();
            // The login step has no restore link, so keyboard changes must not show it.
            mRestoreAvailable = false;
            mFirstStepLayout.setVisibility(View.VISIBLE);
            mSecondStepLayout.setVisibility(View.GONE);
        }
    }

    /** The password step, with the link to restore the password. */
    public class BaseScreen extends Screen {
        @Override
        public void show() {
            super.show();
            // The SMS view is hidden here; BaseInputScreen turns it back on after this runs.
            mRestoreAvailable = true;
            mFirstStepLayout.setVisibility(View.GONE);
            mSecondStepLayout.setVisibility(View.VISIBLE);
            mRestorePassword.setVisibility(View.VISIBLE);
            smsView.setVisibility(View.GONE);
            // Shows the login the password is for, read from the login field at the moment of
            // switching.
            mLoginField.setLogin(getLogin());
        }
    }

    /** The password step without the restore link. */
    public class BaseHiddenScreen extends BaseScreen {
        @Override
        public void show() {
            super.show();
            // Cleared after super set it, so the keyboard listeners leave the hidden link alone.
            mRestoreAvailable = false;
            mRestorePassword.setVisibility(View.GONE);
        }
    }

    /** The password step that also offers a code by SMS. */
    public class BaseInputScreen extends BaseScreen {
        @Override
        public void show() {
            super.show();
            smsView.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the restore link while the keyboard is up, on the steps that have it. */
    public abstract class BaseRestoreVisibilityScreen implements KeyboardVisibilityHelper.KeyboardVisibilityListener {

        public abstract void showRestorePassword();

        public abstract void hideRestorePassword();

        @Override
        public void hideIconIfOverlapped() {
            // Checked on each keyboard change, so the link's visibility follows the current step.
            if (mRestoreAvailable) {
                hideRestorePassword();
            }
        }

        @Override
        public void showIconAnimated() {
            if (mRestoreAvailable) {
                showRestorePassword();
            }
        }
    }

    /**
     * Takes a message to the form: fills in the login it carries and keeps its data for the
     * result of the sign-in.
     */
    public class BaseMessageHandler implements Message.Handler {

        @Override
        public void onMessageReceived(Message message) {
            handleMessage(message);
        }

        protected void handleMessage(Message message) {
            fillEmailFromBundle(message);
            // createMessageBundle copies the message's bundle; for a null message or bundle the
            // empty one merges nothing.
            mResultExtras.putAll(createMessageBundle(message));
        }

        protected Bundle createMessageBundle(Message message) {
            return message == null || message.getBundle() == null ? new Bundle() : new Bundle(message.getBundle());
        }

        protected void fillEmailFromBundle(Message message) {
            if (message != null && message.getBundle() != null) {
                String login = message.getBundle().getString(AccountManager.KEY_ACCOUNT_NAME);
                if (login != null) {
                    // Overwrites whatever the user already typed in the login field.
                    mLoginView.setText(login);
                }
            }
        }
    }
}
