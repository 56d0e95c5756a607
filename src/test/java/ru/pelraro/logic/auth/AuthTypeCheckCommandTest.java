/*
 * Runs AuthTypeCheckCommand against a local MailApiServer and checks which push sign-in type it
 * maps each account to. Setup starts a fresh server and writes its URL into the preference that
 * MailApiHostProvider reads, before any command runs. Teardown stops the server, so every test
 * starts with no recorded requests.
 */
package ru.pelraro.logic.auth;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import java.util.Arrays;
import java.util.Map;
import mailserver.MailApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.serverapi.MailApiHostProvider;
import ru.pelraro.utils.Locator;

/** The push sign-in type of each account, asked of the server one account at a time. */
@RunWith(RobolectricTestRunner.class)
public class AuthTypeCheckCommandTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MailApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new MailApiServer().start();
        // commit() writes the preference synchronously, so the URL is already stored when the
        // command looks it up.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachAccountGetsItsPushSignInTypeAndUnknownOnesAreUnsupported() throws Exception {
        server.setPushAuth("pass@example.org", true, true, "password");
        server.setPushAuth("sms@example.org", true, true, "sms");
        // This account differs from the sms one only in its second flag, and the test expects it
        // to come back unsupported even though its type is sms.
        server.setPushAuth("off@example.org", true, false, "sms");

        // execute() returns a future and get() blocks until it is done. The result is a raw map
        // keyed by login, which is why it is cast here.
        Map<String, AccountAuthType> types = (Map<String, AccountAuthType>) new AuthTypeCheckCommand(Arrays.asList(
                new MailboxProfile("pass@example.org"), new MailboxProfile("sms@example.org"),
                new MailboxProfile("off@example.org"), new MailboxProfile("unknown@example.org")), app)
                .execute(Locator.locate(app, ArbiterContext.class)).get();

        assertEquals(AccountAuthType.PASSWORD, types.get("pass@example.org"));
        assertEquals(AccountAuthType.SMS, types.get("sms@example.org"));
        assertEquals(AccountAuthType.ACCOUNT_UNSUPPORTED, types.get("off@example.org"));
        // A login the server was never told about is still in the map, as ACCOUNT_UNSUPPORTED
        // rather than missing.
        assertEquals(AccountAuthType.ACCOUNT_UNSUPPORTED, types.get("unknown@example.org"));
        // Four requests for four profiles: the server is asked once per account, including the
        // unknown one, with no batching.
        assertEquals(4, server.requests("/api/v1/auth/push/info").size());
    }
}
