/*
 * A single process-wide instance whose flag starts false; volatile makes a change on one thread
 * visible to readers on other threads.
 */
package ru.pelraro.auth;

/**
 * How the app's accounts sign in; one for the whole app. Accounts sign in with a password until
 * OAuth is turned on.
 */
public class AuthenticatorConfig {

    private static final AuthenticatorConfig INSTANCE = new AuthenticatorConfig();

    private volatile boolean oAuthEnabled;

    public static AuthenticatorConfig getInstance() {
        return INSTANCE;
    }

    public boolean isOAuthEnabled() {
        return oAuthEnabled;
    }

    public void setOAuthEnabled(boolean oAuthEnabled) {
        this.oAuthEnabled = oAuthEnabled;
    }
}
