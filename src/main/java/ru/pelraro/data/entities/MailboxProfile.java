/*
 * Stands for an app account as a row of the accounts table, keyed by login, and also serves as the
 * credentials for server calls. Both validity and the web session come from the auth token stored
 * for that login's Android account. Both methods look the token up with the same account type and
 * token type.
 */
package ru.pelraro.data.entities;

import android.accounts.Account;
import android.content.Context;
import android.webkit.CookieManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;
import ru.pelraro.auth.AccountManager2;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.CookieFactory;
import ru.pelraro.serverapi.ServerCredentials;

/**
 * An account of the app, keyed by its login.
 */
@DatabaseTable(tableName = MailboxProfile.TABLE_NAME)
public class MailboxProfile implements Serializable, ServerCredentials {

    public static final String TABLE_NAME = "accounts";

    @DatabaseField(columnName = "_id", id = true)
    private String login;

    public MailboxProfile() {
    }

    public MailboxProfile(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    /** The account is still on the device and holds its session. */
    public boolean isValid(AccountManager2 accountManager) {
        // Counts a profile as valid only while a token is present for its login; a login with no
        // stored token reads as invalid.
        return accountManager.peekAuthToken(new Account(login, "com.my.mail"), "ru.pelraro") != null;
    }

    /** Profiles of one login are the same account. */
    @Override
    public boolean equals(Object o) {
        // Two null logins compare equal, which matches hashCode returning 0 for null.
        return o instanceof MailboxProfile && Objects.equals(login, ((MailboxProfile) o).login);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(login);
    }

    /** Puts the account's session cookie in the app's web views, for the host of its account type. */
    public void setActiveSessionGlobally(Context context) {
        String session = Authenticator.from(context).peekAuthToken(new Account(login, "com.my.mail"), "ru.pelraro");
        String domain = Authenticator.ValidAccountTypes.MY_COM.getCookieDomain();
        CookieManager.getInstance().setCookie("http://" + domain, CookieFactory.buildCookie(session, domain));
    }
}
