/*
 * Sets up one signed-in account against a local mail API server. The app's preference is pointed
 * at the server's URL, and the account and its token go into the account manager. A profile row
 * goes into the app's database. The same login and token open the server-side mailbox, which then
 * gets two folders and three letters.
 */
package ru.pelraro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;
import java.io.IOException;
import java.sql.SQLException;
import mailserver.MailApiServer;
import mailserver.Mailbox;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.serverapi.MailApiHostProvider;
import ru.pelraro.utils.Locator;

/**
 * The account ann@mail.example of the app (in the account manager with its token, and in the app's
 * database) and its mailbox on a mail API stand-in that the app is pointed at: an inbox with thread
 * t1 of two letters (m1, m2) and a letter of its own (m3), and a folder 7.
 */
public final class MailApiFixture {

    public static final String LOGIN = "ann@mail.example";
    public final MailApiServer server;
    public final Mailbox box;

    public MailApiFixture(Context app) throws IOException, SQLException {
        // Starts a server of its own; the other constructor takes a server that is already
        // running.
        this(app, new MailApiServer().start());
    }

    public MailApiFixture(Context app, MailApiServer server) throws SQLException {
        this.server = server;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).apply();
        Account account = new Account(LOGIN, "com.my.mail");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "ru.pelraro", "t0k3n");
        // Needs the application to have registered DatabaseHelper; otherwise Locator throws
        // IllegalStateException.
        Locator.locate(app, DatabaseHelper.class).getDao(MailboxProfile.class).create(new MailboxProfile(LOGIN));
        box = server.mailbox(LOGIN, "t0k3n");
        box.folder(0, "Inbox");
        box.folder(7, "Work");
        // m2 is dated last, at 3500, so it is the newer letter of thread t1; m3 belongs to no
        // thread.
        box.letter("m1", 0, "t1", "Bob <bob@mail.example>", "Lunch on Friday", "Shall we meet at noon?", 3000);
        box.letter("m2", 0, "t1", "Bob <bob@mail.example>", "Re: Lunch on Friday", "Or at one.", 3500);
        box.letter("m3", 0, null, "Shop <news@shop.example>", "Weekly digest", "Sales", 2000);
    }
}
