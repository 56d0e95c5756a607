/*
 * Connects Android's account framework to an authenticator that supports one operation. Adding an
 * account answers with an intent for AuthActivity instead of an account, and the framework starts
 * that activity. The intent carries the framework's response object and the caller's options as
 * extras, which AuthActivity exposes through getAccountData. Every other authenticator operation
 * throws UnsupportedOperationException.
 */
package ru.pelraro.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the app's accounts (type "com.my.mail") that Android's AccountManager binds
 * to: adding an account opens the sign-in screen, with the options of the request.
 */
public class AccountAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is built on every bind; it holds only the service as its context.
        return new MailAccountAuthenticator(this).getIBinder();
    }

    public static class MailAccountAuthenticator extends AbstractAccountAuthenticator {

        private final Context context;

        public MailAccountAuthenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // accountType, authTokenType and requiredFeatures do not shape the intent; only the
            // response and the options go into it.
            Intent signIn = new Intent(context, AuthActivity.class)
                    .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            if (options != null) {
                // The options are copied after the response, so an option under the same key would
                // replace it.
                signIn.putExtras(options);
            }
            Bundle result = new Bundle();
            // A result holding KEY_INTENT tells AccountManager to show that activity rather than
            // treat the account as added.
            result.putParcelable(AccountManager.KEY_INTENT, signIn);
            return result;
        }

        /** The app asks the authenticator for nothing but new accounts; its tokens are the ones sign-in stored. */
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
