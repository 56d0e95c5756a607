/*
 * Forwards account calls to the platform AccountManager taken once from the context at
 * construction. Adding an account explicitly also writes a MailboxProfile for its name through the
 * DatabaseHelper found in the Locator, so device accounts and mailbox profiles stay in step. That
 * lookup happens at call time, so the helper only needs to be registered by the time an account is
 * added.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.content.Context;
import android.os.Bundle;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.utils.Locator;

/**
 * The app's wrapper of Android's {@link AccountManager}.
 */
public class AccountManager2 {

    private final AccountManager accountManager;
    private final Context context;

    public AccountManager2(Context context) {
        accountManager = AccountManager.get(context);
        this.context = context;
    }

    public Account[] getAccountsByType(String type) {
        return accountManager.getAccountsByType(type);
    }

    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    public void setUserData(Account account, String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    /** The account signed in is also one of the app's accounts, which are the database's. */
    public boolean addAccountExplicitly(Account account, String password, Bundle userData) {
        // The platform result is kept and returned, but the profile step runs whether or not the
        // platform added the account.
        boolean added = accountManager.addAccountExplicitly(account, password, userData);
        try {
            Locator.locate(context, DatabaseHelper.class).getDao(MailboxProfile.class).createIfNotExists(new MailboxProfile(account.name));
        } catch (SQLException e) {
            // A database failure comes out unchecked, after the platform account may already have
            // been added.
            throw new IllegalStateException(e);
        }
        return added;
    }

    public void setAuthToken(Account account, String authTokenType, String authToken) {
        accountManager.setAuthToken(account, authTokenType, authToken);
    }

    /** The account's cached token of the type, or null; never asks the authenticator for a new one. */
    public String peekAuthToken(Account account, String authTokenType) {
        return accountManager.peekAuthToken(account, authTokenType);
    }

    /** Starts the flow that adds an account of the type. */
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                                   Bundle addAccountOptions, Activity activity,
                                                   AccountManagerCallback<Bundle> callback, Handler handler) {
        // Returns at once; the result arrives through the future and the callback, which runs on
        // the given handler.
        return accountManager.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity, callback, handler);
    }
}
