/*
 * Checks KarmaManager's sender karma against a local MailApiServer, using the app's own delete
 * command. Setup registers an account, creates inbox, spam and trash folders, and sets karma
 * settings of period 7 and amount 3. It then deletes three unread newsletters from the shop sender
 * and one from the club sender. Each test runs refresh(), which executes the transport's mailbox
 * commands and notifies the message list. KarmaManager then records the deletions and exposes a
 * state per login, which unsubscribe() and whitelistSender() act on.
 */
package ru.pelraro.logic.karma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;
import com.j256.ormlite.dao.Dao;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import mailserver.MailApiServer;
import mailserver.Mailbox;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SyncAction;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.data.transport.HttpTransport;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.account.VariableResolver;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.mailapp.ConfigSnapshot;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.serverapi.MailApiHostProvider;
import ru.pelraro.utils.Locator;

/** Sender karma: deleted newsletters recorded by the mailbox refresh, the worst sender, unsubscribing and whitelisting. */
@RunWith(RobolectricTestRunner.class)
public class KarmaManagerTest {

    private static final String LOGIN = "ann@mail.example";
    private static final String SHOP = "news@shop.example";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * Taken from the application once, and shared by setup, tests and assertions.
     */
    private final KarmaManager karma = KarmaManager.from(app);
    private MailApiServer server;
    private Mailbox box;
    private Dao<MailMessage, Object> messages;

    @Before
    public void setUp() throws Exception {
        server = new MailApiServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).apply();
        Account account = new Account(LOGIN, "com.my.mail");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "ru.pelraro", "t0k3n");
        box = server.mailbox(LOGIN, "t0k3n");
        box.folder(0, "Inbox");
        box.folder(950, "Spam");
        box.folder(500002, "Trash");
        Locator.locate(app, DatabaseHelper.class).getDao(MailboxProfile.class).create(new MailboxProfile(LOGIN));
        messages = Locator.locate(app, DatabaseHelper.class).getDao(MailMessage.class);
        // The shop's three deletions reach the amount of 3 and the club's one does not, which is
        // why only the shop becomes the karma sender.
        ConfigurationRepository.from(app).getConfiguration().setSettings(new ConfigSnapshot(new JSONObject(
                "{\"config\":{\"sender_karma_settings\":{\"period\":7,\"recognizable_delete_actions_amount\":3}}}")),
                Collections.emptyList());
        deleteNewsletters("Shop <" + SHOP + ">", "n1", "n2", "n3");
        deleteNewsletters("Club <club@mail.example>", "c1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Unread newsletters of the inbox that the user deletes (the app's delete: to the trash, on the server and here). */
    private void deleteNewsletters(String from, String... ids) throws Exception {
        for (String id : ids) {
            // The server copy is marked as a newsletter and has no thread.
            box.letter(id, 0, null, from, "Offers", "Buy", 100).newsletter = true;
            // A local row mirrors each server letter, unread and flagged as a newsletter, so the
            // delete command finds it here.
            MailMessage message = new MailMessage();
            message.setAccountName(LOGIN);
            message.setId(id);
            message.setFolderId(0);
            message.setFrom(from);
            message.setNewsletter(true);
            message.setUnread(true);
            messages.create(message);
        }
        MailboxContext mailbox = CommonDataManager.from(app).getMailboxContext();
        // One delete command covers all the ids, and get() waits for it to finish.
        mailbox.getCommandFactory().createDeleteCommand(app, mailbox, ids).execute(Locator.locate(app, ArbiterContext.class)).get();
    }

    /** The mailbox refresh as the sync runs it, then the lists told that the mail changed. */
    private void refresh() throws Exception {
        ArbiterContext arbiter = Locator.locate(app, ArbiterContext.class);
        CommonDataManager dataManager = CommonDataManager.from(app);
        // The commands run one at a time, in list order, each awaited before the next.
        for (BaseMailCommand<?, ?> command : Locator.locate(app, HttpTransport.class)
                .getMailboxCommands(app, dataManager.getMailboxContext(), true)) {
            command.execute(arbiter).get();
        }
        // The karma is updated after this notification, asynchronously, which is why the tests
        // wait with Await.
        dataManager.notifyResourceChanged(MailMessage.getContentUri(LOGIN));
    }

    private long count(Class<?> table, String column, Object value) {
        try {
            // Counts the rows of a table where a column equals the value. SQLException is wrapped
            // so the count can be used in Await lambdas.
            return Locator.locate(app, DatabaseHelper.class).getDao(table).queryBuilder().where().eq(column, value).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theSenderOfMostDeletedNewslettersIsTheMostIrritating() throws Exception {
        refresh();
        Await.until(() -> karma.getStatesMap().containsKey(LOGIN));
        assertEquals(SHOP, karma.getStatesMap().get(LOGIN).getSender());
        // n3 was the last of the shop's three deleted letters.
        assertEquals("n3", karma.getStatesMap().get(LOGIN).getLastDeletedMailId());
        assertEquals(3, count(DeleteActionEntity.class, "sender", SHOP));
        // The same sender is exposed as a variable through VariableResolver.
        assertEquals(SHOP, ((StringVariable) Locator.locate(app, VariableResolver.class)
                .resolveVariable("/profile/bad_karma_sender/email")).getValue());
    }

    @Test
    public void unsubscribingDeletesFlagsAndReportsTheSendersLetterThroughTheQueuedSyncAndForgetsTheSender() throws Exception {
        refresh();
        Await.until(() -> karma.getStatesMap().containsKey(LOGIN));
        karma.unsubscribe();
        // The state is gone right after unsubscribe() returns, with no waiting.
        assertFalse(karma.getStatesMap().containsKey(LOGIN));
        // The test waits for both the server's unsubscribe record and a drained SyncAction queue
        // for this login.
        Await.until(() -> !box.unsubscribedSenders.isEmpty() && count(SyncAction.class, "login", LOGIN) == 0);

        assertEquals(Collections.singletonList(SHOP), box.unsubscribedSenders);
        assertTrue(box.letters.get("n3").unsubscribed);
        // The last move sent n3 to the trash folder, 500002.
        assertEquals("n3", lastMove().params.get("ids"));
        assertEquals("500002", lastMove().params.get("folder"));
        // Masking with CHANGE_SPAM isolates that one bit of the letter's local changes mask.
        assertEquals(MailMessage.CHANGE_SPAM, messages.queryForEq("_id", "n3").get(0).getChanges() & MailMessage.CHANGE_SPAM);

        // the sender's deletions are forgotten, so that it is not offered again
        Await.until(() -> count(DeleteActionEntity.class, "sender", SHOP) == 0);
        // A new refresh finds no remaining deletions for the shop, so no state comes back.
        refresh();
        assertNull(karma.getStatesMap().get(LOGIN));
    }

    /**
     * Returns the most recent movemsg request. It expects at least one to have been sent.
     */
    private MailApiServer.Request lastMove() {
        List<MailApiServer.Request> moves = server.requests("/cgi-bin/movemsg");
        return moves.get(moves.size() - 1);
    }

    @Test
    public void aWhitelistedSenderNoLongerCounts() throws Exception {
        refresh();
        Await.until(() -> karma.getStatesMap().containsKey(LOGIN));
        karma.whitelistSender();
        // Unlike unsubscribe(), the state is removed asynchronously here, so the test waits for
        // it.
        Await.until(() -> !karma.getStatesMap().containsKey(LOGIN));
        assertEquals(0, count(DeleteActionEntity.class, "sender", SHOP));

        deleteNewsletters("Shop <" + SHOP + ">", "n4", "n5", "n6");
        refresh();
        // Deletions from a whitelisted sender are no longer recorded, while the club's single one
        // remains.
        assertEquals(0, count(DeleteActionEntity.class, "sender", SHOP));
        assertEquals(1, count(DeleteActionEntity.class, "sender", "club@mail.example"));
        assertNull(karma.getStatesMap().get(LOGIN));
    }
}
