/*
 * Runs GetActiveAccounts against a local mail API server that knows one OAuth client, partner, by
 * the SHA-256 of a certificate. Two packages are installed with different signatures. The result's
 * status tells whether the calling package's certificate matches the client id it claims. Which
 * accounts the caller gets depends on that status.
 */
package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import java.security.MessageDigest;
import java.util.Collections;
import mailserver.MailApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.auth.GetActiveAccounts.Result;
import ru.pelraro.auth.sdk.OAuthParams;
import ru.pelraro.serverapi.MailApiHostProvider;
import ru.pelraro.utils.Locator;

@RunWith(RobolectricTestRunner.class)
public class GetActiveAccountsTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final Account first = new Account("anna@pelraro.ru", "com.my.mail");
    private final Account second = new Account("anna@gmail.com", "com.my.mail");
    private MailApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new MailApiServer().start();
        // Points the app's mail API preference at this test's server, which is started fresh
        // before every test.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).apply();
        AccountManager.get(app).addAccountExplicitly(first, null, null);
        AccountManager.get(app).addAccountExplicitly(second, null, null);
        // Only com.partner carries these certificate bytes, so only its signature hashes to the
        // value the server registers.
        byte[] partnerCertificate = {1, 2, 3};
        install("com.partner", partnerCertificate);
        install("com.impostor", new byte[]{4, 5, 6});
        server.registerOAuthClient("partner", sha256(partnerCertificate));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsAccountsForTheClientsCertificateAndRefusesAnother() throws Exception {
        Result partner = run("com.partner", "partner");
        assertEquals(Result.Status.INTERNAL, partner.getStatus());
        // A matching client gets INTERNAL and both accounts, in the order they were added.
        assertEquals(java.util.Arrays.asList(first, second), partner.getAccounts());

        Result impostor = run("com.impostor", "partner");
        // The same client id, sent from a package with other certificate bytes, gets
        // UNKNOWN_CLIENT and no accounts.
        assertEquals(Result.Status.UNKNOWN_CLIENT, impostor.getStatus());
        assertEquals(Collections.emptyList(), impostor.getAccounts());
    }

    @Test
    public void aClientThatRegisteredNoCertificateIsNotInternal() throws Exception {
        Result result = run("com.impostor", "unregistered");
        assertEquals(Result.Status.NOT_INTERNAL, result.getStatus());
        // A client id that the server never registered gives NOT_INTERNAL, yet both accounts are
        // still listed.
        assertEquals(2, result.getAccounts().size());
    }

    private Result run(String callerPackage, String clientId) throws Exception {
        // The command runs on the ArbiterContext that the application registered in Locator, and
        // get() gives its result, cast to Result.
        return (Result) new GetActiveAccounts(app, callerPackage, new OAuthParams(clientId))
                .execute(Locator.locate(app, ArbiterContext.class)).get();
    }

    private void install(String packageName, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, so the hash is 64 characters long,
        // the form the server was given.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
