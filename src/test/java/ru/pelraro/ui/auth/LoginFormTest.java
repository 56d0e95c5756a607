/*
 * Drives the sign-in form of AuthActivity against a local MailApiServer under Robolectric. Setup
 * starts the server, points the app's mail API URL preference at it, registers one mailbox, opens
 * the activity and clicks past the welcome step to the form. Tests fill fields with type, press
 * the form's next button with next, and look for messages with shows, which searches the visible
 * view tree. The server is stopped after every test, so each test gets a fresh server and mailbox.
 */
package ru.pelraro.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.my.mail.R;
import mailserver.MailApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.auth.AuthActivity;
import ru.pelraro.serverapi.MailApiHostProvider;

/**
 * The login form of the design that LoginDesignFactory picks signs in to a mailbox of the
 * mail server; an empty field or a wrong password is told on the form.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MailApiServer server;
    private AuthActivity activity;

    @Before
    public void openLoginForm() throws Exception {
        // The server must be running before its url() is read for the preference below.
        server = new MailApiServer().start();
        // commit writes synchronously, so the server URL is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).commit();
        server.addMailbox("anna@pelraro.ru", "secret");
        // setup() takes the activity through create, start and resume, and the looper idle runs
        // posted work so the welcome step is ready before its button is clicked.
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking start_auth leaves the welcome step for the login form, and the second idle lets
        // that switch finish before tests look up the form's fields.
        activity.findViewById(R.id.start_auth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theRightPasswordAddsTheAccountWithItsTokenAndOpensTheMainScreen() {
        type(R.id.login, "anna@pelraro.ru");
        next();
        type(R.id.password, "secret");
        next();

        // Sign-in needs a server round trip, so the test waits for the activity to finish before
        // checking the account manager.
        Await.until(activity::isFinishing);
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.my.mail");
        assertEquals(1, accounts.length);
        assertEquals("anna@pelraro.ru", accounts[0].name);
        // The auth token stored under type ru.pelraro must equal the token the server holds for
        // this mailbox.
        assertEquals(server.mailboxToken("anna@pelraro.ru"), AccountManager.get(app).peekAuthToken(accounts[0], "ru.pelraro"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ru.pelraro.ui.SlideStackActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreToldAndNoAccountIsAdded() {
        next();
        assertTrue(shows(app.getString(R.string.login_empty_error)));

        type(R.id.login, "anna@pelraro.ru");
        next();
        // The first next accepts the filled login, and the second, with the password still empty,
        // must bring up the empty-password message.
        next();
        assertTrue(shows(app.getString(R.string.password_empty_error)));

        type(R.id.password, "wrong");
        next();
        // A wrong password is only rejected after the server answers, so the message is awaited
        // rather than asserted at once.
        Await.until(() -> shows(app.getString(R.string.server_login_error)));
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.my.mail").length);

        // Back from the password step must return to the first step and leave the password field
        // cleared.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_step).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.password)).getText().toString());
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Each click is followed by idling the main looper so posted UI work runs before the caller
     * asserts.
     */
    private void next() {
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first and returns true at the first TextView whose text equals the string
     * exactly; isShown also requires every ancestor to be visible, so hidden labels never match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
