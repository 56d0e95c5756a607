/*
 * Tests OAuthInfoServiceConnection, the client side that binds to the OAuth info service and
 * reports an (info, status) pair to its callback. The service here is a stub that knows only the
 * client id "partner". A plain Binder forwards each transaction to the stub, so every call is
 * marshalled through parcels. bind initialises AuthSdk with the given params, builds the
 * connection and registers the forwarding binder for the connection's intent. It then binds and
 * waits for the callback.
 */
package ru.pelraro.mailapp.service.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.auth.sdk.AuthSdk;
import ru.pelraro.auth.sdk.OAuthParams;
import ru.pelraro.mailbox.cmd.CommandContext;

@RunWith(RobolectricTestRunner.class)
public class OAuthInfoServiceConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The mail app's side: knows the client "partner" only. */
    private final IOAuthInfoService.Stub service = new IOAuthInfoService.Stub() {
        @Override
        public OAuthInfo getOAuthInfo(String clientId) {
            // Any other id, including null, is answered with accessDenied.
            return "partner".equals(clientId) ? OAuthInfo.ofSuccess("anna@pelraro.ru", null) : OAuthInfo.accessDenied();
        }

        @Override
        public Bundle getAccounts(String clientId) {
            return null;
        }

        @Override
        public OAuthLoginResult loginQuietly(String clientId, String accessToken) {
            return null;
        }
    };

    /** The binder as another process sees it: every call goes through parcels. */
    private final Binder remote = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A plain Binder has no attached interface, so queryLocalInterface returns null.
            // Stub.asInterface on the client side therefore builds a proxy instead of handing back
            // the stub directly.
            return service.transact(code, data, reply, flags);
        }
    };

    @Test
    public void clientGetsTheAccountAndARefusedClientTheRefusal() {
        Object[] allowed = bind(new OAuthParams("partner"));
        assertEquals(OperationStatus.RESULT_OK, allowed[1]);
        assertEquals("anna@pelraro.ru", ((OAuthInfo) allowed[0]).getAccountName());

        Object[] refused = bind(new OAuthParams("stranger"));
        // A refused client gets no info object, only the status.
        assertNull(refused[0]);
        assertEquals(OperationStatus.ACCESS_DENIED, refused[1]);

        // With null params, only the status is checked, and it must be REMOTE_ERROR.
        Object[] broken = bind(null);
        assertEquals(OperationStatus.REMOTE_ERROR, broken[1]);
    }

    private Object[] bind(OAuthParams params) {
        // Runs before the connection is built, so each case binds with its own params.
        AuthSdk.initialize(params);
        AtomicReference<Object[]> result = new AtomicReference<>();
        OAuthInfoServiceConnection connection = new OAuthInfoServiceConnection(
                (info, status) -> result.set(new Object[]{info, status}), CommandContext.mainThread());
        Intent intent = connection.createServiceIntent();
        // Robolectric answers a bindService with a matching intent by connecting this component
        // name and the forwarding binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("ru.pelraro.mailapp", "ru.pelraro.mailapp.service.oauth.OAuthInfoService"), remote);
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // The result arrives through the callback after bindService returns, so the test waits for
        // it.
        Await.until(() -> result.get() != null);
        return result.get();
    }
}
