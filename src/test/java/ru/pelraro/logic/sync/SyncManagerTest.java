/*
 * Tests SyncManager against a MailApiFixture server, which is started before each test and stopped
 * after it. The first test syncs one profile and waits for the server requests and for a stored
 * letter. It then opens the folder 0 list use case and records the size of every list it delivers.
 * Next it adds a letter on the server, syncs again and waits for the open list to grow to four.
 * The second test gives a SyncManager a single custom step with interval 2 and counts how many of
 * seven sync calls run it.
 */
package ru.pelraro.logic.sync;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentErrorInfo;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.usecase.MailItemsUseCase;
import ru.pelraro.utils.Locator;

/** The periodic account sync, against the mail API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final MailboxProfile profile = new MailboxProfile(MailApiFixture.LOGIN);
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /**
     * Counts the rows with the given _id in the located database, which gives 0 or 1 here. The
     * SQLException is rethrown unchecked so the method can be used inside Await.until lambdas.
     */
    private long stored(String id) {
        try {
            return Locator.locate(app, DatabaseHelper.class).getDao(MailMessage.class).queryBuilder().where().eq("_id", id).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void eachRoundBringsTheNewLettersIntoTheOpenList() throws Exception {
        SyncManager.from(app).syncAccount(profile); // the app's start ran syncAccounts, before the account was signed in
        // Waiting for exactly one request on each path shows that this sync fetched the profile
        // once and the letters once.
        Await.until(() -> mail.server.requests("/cgi-bin/profile").size() == 1 && mail.server.requests("/cgi-bin/email").size() == 1);
        Await.until(() -> stored("m3") == 1);
        List<Integer> shown = new ArrayList<>();
        MailItemsUseCase<Long, ContentResult<MailMessage>> inbox = app.getDataManager().getMessageListUseCase(new AccessHolder(null, null), 0, false);
        inbox.setListener(new MailItemsUseCase.Listener<ContentResult<MailMessage>>() {
            // Only the sizes of delivered lists are recorded; the other callbacks are ignored.
            // Waiting for 3 means the letters stored by the first sync reached the list.
            public void onItemsLoaded(ContentResult<MailMessage> data) { shown.add(data.getItems().size()); }
            public void onCounterChanged(long count) { }
            public void onError(ContentErrorInfo contentErrorInfo) { }
            public void onRefreshing(boolean refreshing) { }
            public void onRefreshResult(RefreshResult refreshResult) { }
            public void onDataChanged() { }
            public void onMoreAvailable(boolean moreAvailable) { }
        });
        inbox.start();
        Await.until(() -> shown.contains(3));

        // Adds letter m4 on the server only. The list can reach 4 only if the next sync stores m4
        // and the already started use case delivers the change without being restarted.
        mail.box.letter("m4", 0, null, "Dan <dan@mail.example>", "Hello", "Hi Ann", 4000);
        SyncManager.from(app).syncAccount(profile);
        Await.until(() -> shown.contains(4));
    }

    @Test
    public void aStepRunsOnEveryRoundItsIntervalDivides() {
        List<Integer> rounds = new ArrayList<>();
        SyncManager.SyncStep everySecond = new SyncManager.SyncStep() {
            @Override
            protected int getInterval(Configuration.SyncIntervals intervals) {
                // The step ignores the configured intervals and always answers 2.
                return 2;
            }

            @Override
            protected void execute(MailboxContext mailboxContext) {
                // Adds the current size, so the list's length equals the number of times the step
                // ran.
                rounds.add(rounds.size());
            }
        };
        // Waits until the stored run count reads 1, so the app's own start sync has finished
        // counting before this instance makes its calls.
        Await.until(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("app_sync_run_count", 0) == 1); // the app's start sync
        // The manager gets only the custom step, so nothing else runs as part of these rounds.
        SyncManager sync = new SyncManager(app, Collections.singletonList(everySecond));
        sync.sync();
        sync.syncAccounts(Collections.singletonList(profile));
        sync.syncAccounts(Collections.singletonList(profile));
        sync.syncAccount(profile);
        sync.syncAccount(profile);
        sync.sync();
        sync.syncAccount(profile);
        // Across the seven calls of sync, syncAccounts and syncAccount above, the step must run
        // exactly three times.
        assertEquals(3, rounds.size());
    }
}
