/*
 * Checks ClickerSegue.createSegue, which wraps a link into the clicker address of the active
 * account. The test prepares an account with an auth token, a stored MailboxProfile and an
 * ANDROID_ID. Until a fetched configuration enables the clicker, createSegue returns null. After
 * that, the target's intent data is the configured address carrying the token, the email, the
 * original link, the device id and the advertising fields as query parameters. Invalidating the
 * token makes createSegue return null again.
 */
package ru.pelraro.logic.navigation.segue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;
import android.provider.Settings;
import config.server.ConfigServer;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.navigation.NavigationTarget2;
import ru.pelraro.utils.Locator;

/** A link wrapped into the clicker's address for the active account. */
@RunWith(RobolectricTestRunner.class)
public class ClickerSegueTest {

    private static final String LINK = "https://example.org/offer?id=7";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

    @Test
    public void aLinkIsWrappedWithTheAccountsTokenAndTheDeviceOnceTheConfigurationTurnsTheClickerOn() throws Exception {
        Account account = new Account("a@x", "com.my.mail");
        AccountManager accounts = AccountManager.get(app);
        accounts.addAccountExplicitly(account, "secret", null);
        // The token is stored under the token type "ru.pelraro", and that is the value expected
        // later in autogen_token.
        accounts.setAuthToken(account, "ru.pelraro", "t0ken");
        // Stores a MailboxProfile row for the same login in the app's database.
        Locator.locate(app, DatabaseHelper.class).getDao(MailboxProfile.class).create(new MailboxProfile("a@x"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // No configuration has been fetched yet, so the clicker is off and no segue is made.
        assertNull(segue());

        ConfigServer server = ServedConfig.serve(app,
                "{'config': {'clicker': {'enabled': true, 'link_url': 'https://click.example.org/redir'}}}");
        ServedConfig.fetch(app);
        // The server is stopped right after the fetch. The segue below must therefore use the
        // configuration kept from that fetch.
        server.stop();

        Uri uri = segue().getIntent().getData();
        // clearQuery() strips the parameters so that only the base address is compared.
        assertEquals("https://click.example.org/redir", uri.buildUpon().clearQuery().toString());
        assertEquals("t0ken", uri.getQueryParameter("autogen_token"));
        assertEquals("a@x", uri.getQueryParameter("email"));
        assertEquals(LINK, uri.getQueryParameter("url"));
        assertEquals("a1b2c3", uri.getQueryParameter("android_id"));
        // no Google Play services on this host: no advertising id, tracking not known to be allowed
        assertNull(uri.getQueryParameter("advertising_id"));
        assertEquals("false", uri.getQueryParameter("advertising_tracking_enabled"));

        // Once the account's token is invalidated, the link is no longer wrapped.
        accounts.invalidateAuthToken("com.my.mail", "t0ken");
        assertNull(segue());
    }

    /** Resolves the link as the navigation does, off the main thread, where Play services may be asked. */
    private NavigationTarget2 segue() throws Exception {
        // get() waits for the result and rethrows any failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> new ClickerSegue(app).createSegue(LINK)).get();
    }
}
