/*
 * Tests the SDK sign-in activity that another app starts for a result, using MailApiFixture's
 * server, a fake installed caller package and an account whose access token the server knows.
 * start builds the activity with a client id and an auth URL and sets the calling package before
 * setup, so the caller is in place when the activity is created. The cases cover the silent
 * auth-code path with OAuth on, the web login page with OAuth off, a caller that is not installed,
 * and the dialog shown when no account exists. tearDown switches OAuth off again because
 * AuthenticatorConfig is a shared instance.
 */
package ru.pelraro.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.DialogFragment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import java.security.MessageDigest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.sdk.MailRuSdkServiceActivity;

/** Ui 23: another app signs in with the user's account through the SDK screen. */
@RunWith(RobolectricTestRunner.class)
public class MailSdkAuthTest {

    /**
     * With OAuth off, the activity is expected to load this URL in its web view.
     */
    private static final String AUTH_URL = "https://oauth.mail.example/login?client_id=partner";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new MailApiFixture(app);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.partner";
        // The partner package is signed with these bytes and the server registers the client with
        // the hex SHA-256 of the same bytes, so the caller's signature digest matches the
        // registered one.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(info);
        fixture.server.registerOAuthClient("partner", sha256(new byte[]{1, 2, 3}));
        // The account's stored access token and the token the server issues below have the same
        // value, so the server accepts the account's token.
        AccountManager.get(app).setAuthToken(new Account(MailApiFixture.LOGIN, "com.my.mail"),
                "ru.pelraro.oauth2.access", "access-1");
        fixture.server.issueAccessToken(MailApiFixture.LOGIN, "access-1");
    }

    @After
    public void tearDown() {
        // getInstance returns one shared config, so an OAuth flag left on would carry over into
        // the next test.
        AuthenticatorConfig.getInstance().setOAuthEnabled(false);
        fixture.server.stop();
    }

    @Test
    public void theOnlyAccountSignsInSilentlyWithAnAuthCode() {
        // With OAuth on and a single account, the activity needs no input and finishes on its own
        // with an auth code in its result intent.
        AuthenticatorConfig.getInstance().setOAuthEnabled(true);
        Activity activity = start("com.partner");
        Await.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String code = shadowOf(activity).getResultIntent().getStringExtra(MailRuSdkServiceActivity.EXTRA_AUTH_CODE);
        // The server records the client and login each code was issued for, joined here by one
        // space.
        assertEquals("partner " + MailApiFixture.LOGIN, fixture.server.authCodeOwner(code));
    }

    @Test
    public void withoutOAuthTheLoginPageOpensWithTheAccountsSession() {
        Activity activity = start("com.partner");
        WebView webView = activity.findViewById(com.my.mail.R.id.sdk_auth_web_view);
        // The page loads asynchronously, so the test waits until the web view's last loaded URL is
        // the auth URL.
        Await.until(() -> AUTH_URL.equals(shadowOf(webView).getLastLoadedUrl()));
        // The account's web session must be set as the sdcs cookie for the auth URL, so the page
        // opens already signed in.
        assertEquals("sdcs=" + fixture.box.webSession, CookieManager.getInstance().getCookie(AUTH_URL));
    }

    @Test
    public void anUnknownCallerIsCancelledAndWithNoAccountsTheNoProfilesDialogShows() {
        // com.stranger is never installed in setUp, so the caller has no known signature and the
        // result is a cancel.
        Activity stranger = start("com.stranger");
        Await.until(stranger::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stranger).getResultCode());

        // Once the only account is removed, the partner start has no profile to offer and must
        // show the dialog tagged no_profiles.
        AccountManager.get(app).removeAccountExplicitly(new Account(MailApiFixture.LOGIN, "com.my.mail"));
        MailRuSdkServiceActivity activity = start("com.partner");
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("no_profiles") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("no_profiles");
        assertNotNull(dialog.getDialog());
        assertTrue(dialog.getDialog().isShowing());
    }

    private MailRuSdkServiceActivity start(String callingPackage) {
        Intent intent = new Intent(app, MailRuSdkServiceActivity.class)
                .putExtra(MailRuSdkServiceActivity.EXTRA_CLIENT_ID, "partner")
                .putExtra(MailRuSdkServiceActivity.EXTRA_AUTH_URL, AUTH_URL);
        ActivityController<MailRuSdkServiceActivity> controller = Robolectric.buildActivity(MailRuSdkServiceActivity.class, intent);
        // The calling package is set on the shadow before setup() so it is already in place when
        // the lifecycle methods run.
        shadowOf(controller.get()).setCallingPackage(callingPackage);
        return controller.setup().get();
    }

    /**
     * Returns the digest as lowercase hex, two digits per byte, so 32 digest bytes give 64
     * characters; %02x keeps leading zeros, so a byte of 5 becomes 05 and a byte of -1 becomes ff.
     */
    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
