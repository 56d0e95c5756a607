/*
 * Answers which accounts of one fixed type exist, reading them fresh on each call through the
 * application's AccountManager2.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The app's accounts on the device (type "com.my.mail"), as other apps may be told of them.
 */
public class AccountChecker {

    private static final String ACCOUNT_TYPE = "com.my.mail";

    private final AccountManager2 accountManager;

    public AccountChecker(Context context) {
        accountManager = Authenticator.getAccountManagerWrapper(context);
    }

    public List<Account> getAccounts() {
        // Arrays.asList gives a fixed-size view, so adding or removing throws.
        return Arrays.asList(accountManager.getAccountsByType(ACCOUNT_TYPE));
    }

    public boolean hasAccount(String login) {
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            // Names are compared exactly, case included; a null login matches nothing and yields
            // false.
            if (account.name.equals(login)) {
                return true;
            }
        }
        return false;
    }

    public AccountManager2 getAccountManager() {
        return accountManager;
    }
}
