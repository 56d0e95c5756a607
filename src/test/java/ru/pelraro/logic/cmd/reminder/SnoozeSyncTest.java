/*
 * Drives MessageReminderPresenter for letter s1 against a local MailApiServer. It checks that
 * saving a time snoozes the letter and its thread in the database at once, and that the queued
 * sync then carries the change to the server or rolls it back when the server refuses. Setup
 * registers an account and token in AccountManager, creates a server mailbox with one inbox letter
 * in thread t9, and stores matching profile, message and thread rows. The tests treat an empty
 * SyncAction table as the sign that the queue has finished.
 */
package ru.pelraro.logic.cmd.reminder;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import mailserver.MailApiServer;
import mailserver.Mailbox;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import ru.pelraro.Await;
import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SyncAction;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.serverapi.MailApiHostProvider;
import ru.pelraro.ui.presentation.reminder.MessageReminderPresenter;
import ru.pelraro.ui.presentation.reminder.ReminderPresenter;
import ru.pelraro.ui.reminder.ReminderAnalytics;
import ru.pelraro.utils.Locator;

/** A letter snoozed from its reminder dialog: changed here at once, then told to the server by the list load queued after it. */
@RunWith(RobolectricTestRunner.class)
public class SnoozeSyncTest {

    private static final String LOGIN = "ann@mail.example";
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000;
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiServer server;
    private Mailbox box;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = new MailApiServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).apply();
        Account account = new Account(LOGIN, "com.my.mail");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "ru.pelraro", "t0k3n");
        // The server mailbox uses the same login and token that were given to AccountManager.
        box = server.mailbox(LOGIN, "t0k3n");
        box.folder(0, "Inbox");
        box.letter("s1", 0, "t9", "Bob <bob@mail.example>", "Call me", "Tomorrow", 100);
        db = Locator.locate(app, DatabaseHelper.class);
        db.getDao(MailboxProfile.class).create(new MailboxProfile(LOGIN));
        // Local message and thread rows mirror the server letter, so the presenter has something
        // to change.
        MailMessage message = new MailMessage();
        message.setAccountName(LOGIN);
        message.setId("s1");
        message.setMailThreadId("t9");
        db.messagesDaoOf().create(message);
        MailThread thread = new MailThread();
        thread.setAccountName(LOGIN);
        thread.setId("t9");
        db.threadsDaoOf().create(thread);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A view or analytics that does nothing. */
    private static <T> T none(Class<T> type) {
        // Every call on the proxy returns null, so it suits only methods whose return type is void
        // or an object.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> null));
    }

    /** Saves the time in the reminder dialog of letter s1, the clock showing now. */
    private void save(long now, long time) {
        // The lambda is the dialog's clock, fixed at now. The letter is s1 in folder 0.
        new MessageReminderPresenter(none(ReminderPresenter.ReminderView.class), () -> now, CommonDataManager.from(app),
                "s1", 0, none(ReminderAnalytics.class)).saveRemindTime(time);
    }

    private long snoozeDate() throws Exception {
        return db.messagesDaoOf().queryForEq("_id", "s1").get(0).getSnoozeDate();
    }

    private long threadSnoozeDate() throws Exception {
        // A raw query is used because there is a single thread row. Its first column is parsed
        // from text.
        return Long.parseLong(db.threadsDaoOf().queryRaw("select snooze_date from mail_thread").getFirstResult()[0]);
    }

    /**
     * Wraps SQLException so the count can be used inside Await lambdas.
     */
    private long pending(Class<?> table) {
        try {
            return db.getDao(table).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void snoozingChangesTheLetterAndItsThreadAndTheQueuedSyncTellsTheServer() throws Exception {
        // The time is truncated to whole seconds, because the server is compared at second
        // precision. For example, 1,234,567 ms becomes 1,234,000 + 18,000,000.
        long time = System.currentTimeMillis() / 1000 * 1000 + 5 * HOUR;
        save(System.currentTimeMillis(), time);
        // The server has the date in seconds (time / 1000) and the queue has drained.
        Await.until(() -> box.letters.get("s1").snoozeDate == time / 1000 && pending(SyncAction.class) == 0);
        assertEquals(time, snoozeDate());
        // The thread gets the same snooze date as the letter.
        assertEquals(time, threadSnoozeDate());
    }

    @Test
    public void aSnoozeTheServerRefusesIsRolledBack() throws Exception {
        // the dialog's clock was behind: the time saved has passed when the server hears of it
        long past = System.currentTimeMillis() - HOUR;
        // The dialog's clock reads an hour before past, so past looks one hour ahead to the dialog
        // and is accepted locally.
        save(past - HOUR, past);
        // The test waits for both the failure toast and the drained queue, since the rollback and
        // the toast follow the refused sync.
        Await.until(() -> ShadowToast.getLatestToast() != null && pending(SyncAction.class) == 0);
        assertEquals(app.getString(com.my.mail.R.string.remind_update_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, snoozeDate());
        assertEquals(0, threadSnoozeDate());
        assertEquals(0, box.letters.get("s1").snoozeDate);
        // No ChangeSnoozeSyncInfo row is left after the rollback.
        assertEquals(0, pending(ChangeSnoozeSyncInfo.class));
    }
}
