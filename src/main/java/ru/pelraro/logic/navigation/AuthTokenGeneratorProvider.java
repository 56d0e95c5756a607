/*
 * Builds an AuthTokenGenerator that asks the account manager wrapper's peekAuthToken for the
 * login's account. The token type is chosen on every generate call, so a change of the OAuth
 * setting takes effect without rebuilding the generator.
 */
package ru.pelraro.logic.navigation;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.AuthenticatorConfig;

/**
 * The app's {@link AuthTokenGenerator}: it gives the account's own auth token, the OAuth access
 * token when the app signs in with OAuth, the session token otherwise.
 */
public final class AuthTokenGeneratorProvider {

    private AuthTokenGeneratorProvider() {
    }

    public static AuthTokenGenerator from(Context context) {
        // Only the application context is captured, so the generator never keeps an activity
        // alive.
        final Context appContext = context.getApplicationContext();
        return new AuthTokenGenerator() {
            @Override
            public String generate(String login) {
                String type = AuthenticatorConfig.getInstance().isOAuthEnabled() ? "ru.pelraro.oauth2.access" : "ru.pelraro";
                return Authenticator.getAccountManagerWrapper(appContext).peekAuthToken(new Account(login, "com.my.mail"), type);
            }
        };
    }
}
