/*
 * Shows the phone from the starting intent and a code field. Tapping confirm sends the trimmed
 * code with the intent's login as a SignupConfirmRequest, and the button stays disabled while it
 * runs. An OK status carries the auth token, which onConfirmed stores with a new device account
 * made from the intent's login and password, then returns the account's name and type as the
 * result. Any other status, an error or a cancellation enables the button again, and all but a
 * cancellation show the error text.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.auth.request.SignupConfirmRequest;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.ui.auth.universal.authDesign.LoginDesignFactory;
import ru.pelraro.utils.Locator;

/**
 * The phone step of a registration: the code texted to the phone confirms it, the server creates
 * the mailbox, and its account is added to the device with the auth token it gave.
 */
public class ConfirmationActivity extends AppCompatActivity {

    /**
     * Keys of the string extras the starting intent must carry: the login is read on every
     * confirm, the password only on success, the phone only for display.
     */
    public static final String EXTRA_LOGIN = "login";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_PHONE = "phone";

    private EditText codeView;
    private TextView errorView;
    private View confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LoginDesignFactory(this).createRegistrationDesign().getButtonLayout());
        ((TextView) findViewById(R.id.phone)).setText(getIntent().getStringExtra(EXTRA_PHONE));
        codeView = findViewById(R.id.code);
        errorView = findViewById(R.id.confirm_error);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(v -> confirm());
    }

    private void confirm() {
        final String login = getIntent().getStringExtra(EXTRA_LOGIN);
        // Hides the error of a previous attempt before the new one starts.
        errorView.setVisibility(View.GONE);
        // Disabled so a second tap cannot send a second confirm while the first is pending.
        confirmButton.setEnabled(false);
        new SignupConfirmRequest(this, login, codeView.getText().toString().trim())
                .execute(Locator.locate(this, ArbiterContext.class))
                .observe(CommandContext.mainThread(), new Command2.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        if (status instanceof CommandStatus.OK) {
                            onConfirmed(login, (String) status.getData());
                        } else {
                            // A non-OK status is treated like a failure by calling the callback's
                            // own onError, which re-enables the button and shows the error.
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        confirmButton.setEnabled(true);
                        errorView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancelled() {
                        // A cancellation re-enables the button but shows no error.
                        confirmButton.setEnabled(true);
                    }
                });
    }

    private void onConfirmed(String login, String token) {
        // The same account type string that LoginScreenFragment.getAccountPackage returns by
        // default, so hasAccount with that type finds accounts added here.
        Account account = new Account(login, "com.my.mail");
        AccountManager2 accountManager = Authenticator.getAccountManagerWrapper(this);
        // No user data is passed, so unlike the login form this account gets no "type" entry.
        accountManager.addAccountExplicitly(account, getIntent().getStringExtra(EXTRA_PASSWORD), null);
        // Same token type string as LoginScreenFragment's AUTH_TOKEN_TYPE, so both places store
        // the token under one type.
        accountManager.setAuthToken(account, "ru.pelraro", token);
        // The caller learns which account was added through the standard AccountManager keys.
        setResult(RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
        finish();
    }
}
