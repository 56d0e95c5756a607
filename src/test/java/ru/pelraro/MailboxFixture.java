/*
 * fill writes straight to the database that the application registered. It adds two profiles, two
 * folders of a@x, six letters, and the thread t1 with one representation in folder 0. folder and
 * message are the row builders that fill uses, and they are public so tests can add rows of their
 * own.
 */
package ru.pelraro;

import java.sql.SQLException;

import org.robolectric.RuntimeEnvironment;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.utils.Locator;

/**
 * A mailbox in the app's database: account a@x with its inbox (4 letters on the server), trash and
 * a locked folder 7; thread t1 with letters in the inbox and the trash; a letter of account b@x.
 */
public final class MailboxFixture {

    public static final String LOGIN = "a@x";

    private MailboxFixture() {
    }

    public static DatabaseHelper fill() throws SQLException {
        DatabaseHelper db = Locator.locate(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // Profiles come first, since every folder and letter below names one of these logins.
        db.getDao(MailboxProfile.class).create(new MailboxProfile(LOGIN));
        db.getDao(MailboxProfile.class).create(new MailboxProfile("b@x"));
        folder(db, LOGIN, 0, 4, false);
        folder(db, LOGIN, 7, 1, true);
        // Letters m1, m3 and m4 of a@x share thread t1, and m6 of b@x uses the same thread id, so
        // lookups by thread must also match the account.
        message(db, LOGIN, "m1", 0, "t1", 10, "Hello");
        message(db, LOGIN, "m2", 0, null, 30, "Report");
        message(db, LOGIN, "m3", 0, "t1", 20, "hello again");
        message(db, LOGIN, "m4", 500002, "t1", 40, "hello from the trash");
        message(db, LOGIN, "m5", 7, null, 50, "hello locked");
        message(db, "b@x", "m6", 0, "t1", 60, "hello b");
        MailThread thread = new MailThread();
        thread.setAccountName(LOGIN);
        thread.setId("t1");
        // The count of 3 covers the t1 letters of a@x across all folders: m1, m3 and m4.
        thread.setActualMessagesCount(3);
        db.threadsDaoOf().create(thread);
        MailThreadRepresentation representation = new MailThreadRepresentation();
        // The representation ties t1 to folder 0, where the thread has two letters, m1 and m3.
        representation.setFolderId(0);
        representation.setLast(15);
        representation.setMessagesCount(2);
        // The representation points at the thread saved just above, so the thread row must be
        // created first.
        representation.setMailThread(thread);
        db.threadRepresDaoOf().create(representation);
        return db;
    }

    public static void folder(DatabaseHelper db, String login, long id, int count, boolean locked) throws SQLException {
        MailBoxFolder folder = new MailBoxFolder();
        folder.setAccountName(login);
        folder.setId(id);
        folder.setMessagesCount(count);
        folder.setAccessRestricted(locked);
        db.foldersDaoOf().create(folder);
    }

    public static MailMessage message(DatabaseHelper db, String login, String id, long folder, String thread, long date, String subject) throws SQLException {
        MailMessage message = new MailMessage();
        message.setAccountName(login);
        message.setId(id);
        message.setFolderId(folder);
        message.setMailThreadId(thread);
        message.setDate(date);
        message.setSubject(subject);
        db.messagesDaoOf().create(message);
        return message;
    }
}
