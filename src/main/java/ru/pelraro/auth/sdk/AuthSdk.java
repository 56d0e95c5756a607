/*
 * A single shared holder of the app's OAuth parameters: initialize writes them and getOAuthParams
 * reads them back.
 */
package ru.pelraro.auth.sdk;

/**
 * The sign-in SDK inside an app that uses the mail app's accounts: holds the app's OAuth
 * parameters, given once when the app starts.
 */
public class AuthSdk {

    private static final AuthSdk INSTANCE = new AuthSdk();

    /**
     * Volatile, so parameters set by initialize on one thread are seen by readers on others; null
     * until initialize runs.
     */
    private volatile OAuthParams oAuthParams;

    private AuthSdk() {
    }

    public static AuthSdk getInstance() {
        return INSTANCE;
    }

    public static void initialize(OAuthParams params) {
        INSTANCE.oAuthParams = params;
    }

    public OAuthParams getOAuthParams() {
        return oAuthParams;
    }
}
