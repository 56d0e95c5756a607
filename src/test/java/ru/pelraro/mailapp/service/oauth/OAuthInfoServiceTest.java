/*
 * Runs the real OAuthInfoService behind a binder that marshals every call through parcels and
 * checks its three calls for an accepted caller and a refused one. setUp installs two packages
 * signed with different certificate bytes and registers only the first certificate's SHA-256 hex
 * with the server, under client id "partner". It also stores an avatar, the account's first name
 * and access token, and an inbox folder with counts. Every binder call carries one fixed calling
 * uid, and callAs maps that uid to a package name, so it decides which package the service sees as
 * its caller. tearDown turns OAuth off again and stops the server.
 */
package ru.pelraro.mailapp.service.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.sdk.AuthSdk;
import ru.pelraro.auth.sdk.OAuthParams;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.Locator;

/** Another app bound to the service gets the account, the list and an auth code; a refused caller the refusal. */
@RunWith(RobolectricTestRunner.class)
public class OAuthInfoServiceTest {

    /**
     * The uid is set once for all binder calls; only the package name it resolves to changes
     * between cases.
     */
    private static final int CALLER_UID = 10077;
    private static final String LOGIN = MailApiFixture.LOGIN;
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture fixture;
    private IBinder remote;

    @Before
    public void setUp() throws Exception {
        fixture = new MailApiFixture(app);
        byte[] certificate = {1, 2, 3};
        install("com.partner", certificate);
        install("com.impostor", new byte[]{4, 5, 6});
        // Only com.partner's certificate hash is tied to "partner", so com.impostor's different
        // bytes fail the check.
        fixture.server.registerOAuthClient("partner", sha256(certificate));
        // A 4 by 4 image, which is why the avatar width is asserted as 4.
        fixture.server.avatar(LOGIN, png(4));
        Account account = new Account(LOGIN, "com.my.mail");
        AccountManager.get(app).setUserData(account, "account_key_first_name", "Ann");
        AccountManager.get(app).setAuthToken(account, "ru.pelraro.oauth2.access", "access-1");
        // The token stored on the account matches the one the server issued. The quiet-login test
        // later issues a different token so that the two no longer match.
        fixture.server.issueAccessToken(LOGIN, "access-1");
        MailBoxFolder inbox = new MailBoxFolder();
        inbox.setAccountName(LOGIN);
        // The unread count 2 and the message count 5 come back as the two ints of the account
        // entry.
        inbox.setUnreadCount(2);
        inbox.setMessagesCount(5);
        Locator.locate(app, DatabaseHelper.class).foldersDaoOf().create(inbox);

        // setupService creates and starts the service. The binder it returns from onBind is only
        // reached through the forwarding binder below.
        IBinder service = Robolectric.setupService(OAuthInfoService.class).onBind(new Intent());
        // the binder as another process sees it: every call goes through parcels
        remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        ShadowBinder.setCallingUid(CALLER_UID);
        // OAuth is on for every test; the quiet-login test switches it off and on itself.
        AuthenticatorConfig.getInstance().setOAuthEnabled(true);
    }

    @After
    public void tearDown() {
        AuthenticatorConfig.getInstance().setOAuthEnabled(false);
        fixture.server.stop();
    }

    @Test
    public void theClientGetsTheAccountTheListAndACodeAndAnImpostorTheRefusal() throws Exception {
        callAs("com.partner");
        // Goes through the real client connection rather than the interface proxy, as another app
        // would.
        Object[] bound = bindForInfo();
        OAuthInfo info = (OAuthInfo) bound[0];
        assertEquals(OperationStatus.RESULT_OK, bound[1]);
        assertEquals(LOGIN, info.getAccountName());
        assertEquals(4, info.getAvatar().getWidth());

        IOAuthInfoService service = IOAuthInfoService.Stub.asInterface(remote);
        Bundle list = service.getAccounts("partner");
        assertEquals(OperationStatus.RESULT_OK.getCode(), list.getInt(AccountInfo.KEY_STATUS));
        // The bundle arrived through a parcel, so it needs AccountInfo's class loader before
        // getParcelableArrayList can recreate the entries.
        list.setClassLoader(AccountInfo.class.getClassLoader());
        List<AccountInfo> accounts = list.getParcelableArrayList(AccountInfo.KEY_ACCOUNTS);
        // The entry is written to a new parcel and read back in its write order: the login, the
        // first name "Ann", a null string, a string that is not checked, then 2 and 5.
        Parcel first = parcel(accounts.get(0));
        assertEquals(LOGIN, first.readString());
        assertEquals("Ann", first.readString());
        assertNull(first.readString());
        first.readString();
        assertEquals(2, first.readInt());
        assertEquals(5, first.readInt());

        // The first string of the result is an auth code. The server maps it back to the client id
        // and the login it was issued for.
        Parcel login = parcel(service.loginQuietly("partner", LOGIN));
        assertEquals("partner " + LOGIN, fixture.server.authCodeOwner(login.readString()));
        assertEquals(OperationStatus.RESULT_OK.getCode(), login.readInt());

        // Only the package behind the calling uid changes, yet every call, including the one with
        // client id "partner", is now refused, and the quiet login carries no code.
        callAs("com.impostor");
        assertEquals(OperationStatus.ACCESS_DENIED, bindForInfo()[1]);
        assertEquals(OperationStatus.ACCESS_DENIED.getCode(), service.getAccounts("partner").getInt(AccountInfo.KEY_STATUS));
        Parcel refused = parcel(service.loginQuietly("partner", LOGIN));
        assertNull(refused.readString());
        assertEquals(OperationStatus.ACCESS_DENIED.getCode(), refused.readInt());
    }

    @Test
    public void aQuietLoginNeedsOAuthAndTheServersConsent() throws Exception {
        callAs("com.partner");
        IOAuthInfoService service = IOAuthInfoService.Stub.asInterface(remote);
        AuthenticatorConfig.getInstance().setOAuthEnabled(false);
        // With OAuth off, a quiet login for an existing account reports NO_ACCOUNTS.
        assertEquals(OperationStatus.NO_ACCOUNTS.getCode(), status(service.loginQuietly("partner", LOGIN)));

        AuthenticatorConfig.getInstance().setOAuthEnabled(true);
        // The server now holds a different token from the access-1 stored on the account, and the
        // call must report REMOTE_ERROR.
        fixture.server.issueAccessToken(LOGIN, "access-2");
        assertEquals(OperationStatus.REMOTE_ERROR.getCode(), status(service.loginQuietly("partner", LOGIN)));
    }

    /** The other app's own client: binds, asks for the account of its client id; the info and the status. */
    private Object[] bindForInfo() {
        // Sets the client id that the connection asks for.
        AuthSdk.initialize(new OAuthParams("partner"));
        AtomicReference<Object[]> result = new AtomicReference<>();
        OAuthInfoServiceConnection connection = new OAuthInfoServiceConnection(
                (info, status) -> result.set(new Object[]{info, status}), CommandContext.mainThread());
        Intent intent = connection.createServiceIntent();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, OAuthInfoService.class), remote);
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Await.until(() -> result.get() != null);
        return result.get();
    }

    private void callAs(String packageName) {
        shadowOf(app.getPackageManager()).setNameForUid(CALLER_UID, packageName);
    }

    /**
     * Skips the code string and reads the status that follows it, which relies on the write order
     * of OAuthLoginResult.
     */
    private static int status(OAuthLoginResult result) {
        Parcel parcel = parcel(result);
        parcel.readString();
        return parcel.readInt();
    }

    private static Parcel parcel(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to position 0 so reads start at the first written field.
        parcel.setDataPosition(0);
        return parcel;
    }

    private void install(String packageName, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A single signature built from the given bytes, which the server's registered hash is
        // compared against.
        info.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static byte[] png(int side) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB image of side by side pixels, encoded as PNG.
        ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            // %02x prints a byte as two lowercase hex digits, with negative bytes taken as 0 to
            // 255, so the digest yields 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
