/*
 * Client-side ServiceConnection that, once bound, makes one service call off the main thread and
 * delivers the outcome to a callback on a caller-chosen executor. Subclasses supply four steps:
 * turn the binder into the service interface, make the call, read a status code from the raw
 * result, and convert an OK result into what the client receives. Data flows from
 * onServiceConnected to serviceExecutor to callbackExecutor to dispatchResult, where a null result
 * or any status other than the three named ones becomes REMOTE_ERROR.
 */
package ru.pelraro.mailapp.service.oauth;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class OAuthServiceConnection<S, R, T> implements ServiceConnection {
    /**
     * Static, so every connection instance shares one thread and their service calls run one at a
     * time in submit order.
     */
    private static final ExecutorService serviceExecutor = Executors.newSingleThreadExecutor();
    private ResultCallback<T> callback;
    private final Executor callbackExecutor;

    public OAuthServiceConnection(ResultCallback<T> callback, Executor callbackExecutor) {
        this.callback = callback;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("OAuthServiceConnection", "onServiceConnected");

        // asService runs on the thread that delivers onServiceConnected; only the blocking call
        // moves to serviceExecutor.
        final S service = asService(binder);
        serviceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    R serviceResult = callService(service);
                    postResult(serviceResult);
                } catch (Exception ex) {
                    // A RemoteException or any other failure during the call is reported as a null
                    // result, which dispatchResult turns into REMOTE_ERROR.
                    postResult(null);
                }
            }
        });
    }

    private void postResult(@Nullable final R serviceResult) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchResult(serviceResult, callback);
            }
        });
    }

    private void dispatchResult(@Nullable R serviceResult,
                                @NonNull ResultCallback<T> callback) {
        if (serviceResult != null) {
            int statusCode = getStatusCode(serviceResult);
            switch (OperationStatus.from(statusCode)) {
                case RESULT_OK:
                    // Only RESULT_OK passes a converted result; every other outcome calls back
                    // with null.
                    callback.onResult(toClientResult(serviceResult), OperationStatus.RESULT_OK);
                    break;
                case NO_ACCOUNTS:
                    callback.onResult(null, OperationStatus.NO_ACCOUNTS);
                    break;
                case ACCESS_DENIED:
                    callback.onResult(null, OperationStatus.ACCESS_DENIED);
                    break;
                default:
                    callback.onResult(null, OperationStatus.REMOTE_ERROR);
                    break;
            }
        } else {
            callback.onResult(null, OperationStatus.REMOTE_ERROR);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("OAuthServiceConnection", "onServiceDisconnected");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Log.d("OAuthServiceConnection", "onBindingDied");
    }

    public Intent createServiceIntent() {
        Intent intent = new Intent(getServiceAction());
        // setPackage limits resolution of the action to that one package.
        intent.setPackage("ru.pelraro.mailapp");

        return intent;
    }

    @NonNull
    protected String getServiceAction() {
        return "ru.pelraro.mailapp.service.oauth.OAuthInfoServiceV2";
    }

    /**
     * callService runs on serviceExecutor and may block. getStatusCode and toClientResult run on
     * callbackExecutor and receive only non-null results.
     */
    abstract S asService(IBinder binder);
    abstract R callService(S service) throws RemoteException;
    abstract T toClientResult(R result);
    abstract int getStatusCode(R result);
}
