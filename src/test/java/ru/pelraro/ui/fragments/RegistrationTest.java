/*
 * Runs sign-up against a local MailApiServer. Before each test the server starts, its URL is
 * stored as the app's mail API address, and only then is RegistrationActivity built, so its
 * requests go to that server. Submitting the form starts ConfirmationActivity for a result. A code
 * typed there is checked by the server. The right code creates the mailbox and an Android account
 * holding the server's token. Handing the confirmation's result back to the registration screen
 * finishes it with RESULT_OK. A taken address is reported on the login field, and no code is sent.
 */
package ru.pelraro.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;
import ru.pelraro.Await;
import ru.pelraro.auth.ConfirmationActivity;
import ru.pelraro.auth.RegistrationActivity;
import ru.pelraro.serverapi.MailApiHostProvider;

/** Registration creates a mailbox on the mail server once the code texted to the phone confirms it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * This is the number whose texted code the test reads back from the server.
     */
    private static final String PHONE = "+15550100";

    private final Context app = RuntimeEnvironment.getApplication();
    private MailApiServer server;
    private RegistrationActivity registration;

    @Before
    public void openRegistration() throws Exception {
        server = new MailApiServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).commit();
        registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Runs the work the activity queued while it was created.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCodeTextedToThePhoneCreatesTheMailboxAndItsAccount() {
        ShadowActivity.IntentForResult confirmation = create("new@pelraro.ru");
        // The default here is true, so the check fails both when the extra is missing and when it
        // is true.
        assertFalse(confirmation.intent.getBooleanExtra(RegistrationLibverifyFragment.libVerifyExtraKey, true));
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class, confirmation.intent).setup().get();

        ((TextView) confirm.findViewById(R.id.code)).setText("wrong");
        confirm.findViewById(R.id.confirm).performClick();
        Await.until(() -> confirm.findViewById(R.id.confirm_error).getVisibility() == View.VISIBLE);
        assertFalse(server.hasMailbox("new@pelraro.ru"));

        ((TextView) confirm.findViewById(R.id.code)).setText(server.sentCode(PHONE));
        confirm.findViewById(R.id.confirm).performClick();
        // The confirmation screen finishes once the server accepts the code.
        Await.until(confirm::isFinishing);
        assertTrue(server.hasMailbox("new@pelraro.ru"));
        // Assumes the new account is the first one of this type.
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.my.mail");
        assertEquals("new@pelraro.ru", accounts[0].name);
        // The token stored on the account, for the "ru.pelraro" token type, must equal the one the
        // server issued for the mailbox.
        assertEquals(server.mailboxToken("new@pelraro.ru"), AccountManager.get(app).peekAuthToken(accounts[0], "ru.pelraro"));

        // Passes the confirmation's result intent back to the registration screen as the result of
        // its request, and that closes the registration flow.
        shadowOf(registration).receiveResult(confirmation.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(registration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
    }

    @Test
    public void aTakenAddressIsToldOnTheForm() {
        server.addMailbox("taken@pelraro.ru", "secret");
        fill("taken@pelraro.ru");
        // The server's answer arrives asynchronously, so the test waits until the login field has
        // an error set.
        Await.until(() -> ((TextView) registration.findViewById(R.id.login)).getError() != null);
        assertEquals(app.getString(R.string.reg_err_email_already_exists),
                ((TextView) registration.findViewById(R.id.login)).getError().toString());
        // A taken address must start no confirmation and text no code.
        assertNull(shadowOf(registration).getNextStartedActivityForResult());
        assertNull(server.sentCode(PHONE));
    }

    private ShadowActivity.IntentForResult create(String login) {
        fill(login);
        // peek does not consume the started activity, so the get call on the next line still finds
        // it.
        Await.until(() -> shadowOf(registration).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirmation = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.intent.getComponent().getClassName());
        return confirmation;
    }

    /**
     * Fills the form with the fixed password and PHONE, then submits it. The caller decides what
     * to wait for afterwards.
     */
    private void fill(String login) {
        ((TextView) registration.findViewById(R.id.login)).setText(login);
        ((TextView) registration.findViewById(R.id.password)).setText("secret");
        ((TextView) registration.findViewById(R.id.phone)).setText(PHONE);
        registration.findViewById(R.id.create).performClick();
    }
}
