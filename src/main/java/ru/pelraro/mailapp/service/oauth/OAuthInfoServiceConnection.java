/*
 * Plugs getOAuthInfo into the generic connection. On connect it wraps the binder with asInterface,
 * calls getOAuthInfo with the client id from AuthSdk's OAuth params and reads the status from the
 * returned OAuthInfo; on OK it hands that same object to the callback unchanged.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.Executor;

import ru.pelraro.auth.sdk.AuthSdk;

public class OAuthInfoServiceConnection extends
        OAuthServiceConnection<IOAuthInfoService, OAuthInfo, OAuthInfo> {
    public OAuthInfoServiceConnection(ResultCallback<OAuthInfo> callback, Executor callbackExecutor) {
        super(callback, callbackExecutor);
    }

    @Override
    OAuthInfo toClientResult(OAuthInfo result) {
        return passThrough(result);
    }

    @Override
    int getStatusCode(OAuthInfo result) {
        return getInfoStatus(result);
    }

    @Override
    IOAuthInfoService asService(IBinder binder) {
        return wrapBinder(binder);
    }

    @Override
    OAuthInfo callService(IOAuthInfoService service) throws RemoteException {
        return fetchOAuthInfo(service);
    }

    IOAuthInfoService wrapBinder(IBinder binder) {
        return IOAuthInfoService.Stub.asInterface(binder);
    }

    OAuthInfo fetchOAuthInfo(IOAuthInfoService service) throws RemoteException {
        // The client id is read at call time, on the base class's service thread, not when the
        // connection is built.
        return service.getOAuthInfo(AuthSdk.getInstance().getOAuthParams().getClientId());
    }

    int getInfoStatus(OAuthInfo result) {
        return result.getStatus();
    }

    OAuthInfo passThrough(OAuthInfo result) {
        return result;
    }
}
