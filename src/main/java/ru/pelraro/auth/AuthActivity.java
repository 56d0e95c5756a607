/*
 * Hosts the sign-in screens in one container. The welcome fragment appears on first creation; the
 * chosen design's content fragment then goes on the back stack, so Back returns to the welcome
 * screen. The design object is built in onCreate and receives colour changes and every Back press.
 */
package ru.pelraro.auth;

import android.content.Intent;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.auth.universal.authDesign.AuthDesignListener;
import ru.pelraro.ui.auth.universal.authDesign.AuthDesignScreen;
import ru.pelraro.ui.auth.universal.authDesign.LoginDesignFactory;
import ru.pelraro.ui.auth.welcome.WelcomeLoginFragment;

/**
 * The sign-in flow: the welcome screen first, then the login form of the design that
 * {@link LoginDesignFactory} picks, whose colours follow the mail service chosen on the form.
 * A mailbox registered from here signs in as well.
 */
public class AuthActivity extends BaseToolbarActivity implements AuthNavigator, AuthDesignListener {

    private static final int REQUEST_REGISTRATION = 3466;

    private AuthDesignScreen design;
    private Bundle accountData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never null afterwards, so getAccountData callers need no null check.
        accountData = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        design = new LoginDesignFactory(this).createAuthDesign();
        setContentView(design.getLayoutRes());
        // the design lays out its background when the activity comes to its screen, as after Back
        design.onBackPressed();
        // On re-creation the fragment manager restores the welcome fragment itself; adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.auth_container, new WelcomeLoginFragment())
                    .commit();
        }
    }

    /** The options the sign-in was started with. */
    public Bundle getAccountData() {
        return accountData;
    }

    @Override
    public void showAuthorization() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.auth_container, design.getContentFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAccountChanged(AuthAccount authAccount) {
        design.setAuthAccount(authAccount);
    }

    @Override
    public void onBackPressed() {
        // The base class first gives a visible ToolbarCallback fragment the chance to handle Back.
        // The design is told of Back in every case, even when a fragment consumed it.
        super.onBackPressed();
        design.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration finishes sign-in; a cancelled one leaves the user on the
        // current screen.
        if (requestCode == REQUEST_REGISTRATION && resultCode == RESULT_OK) {
            AuthIntentUtils.finishSignIn(this, data);
        }
    }
}
