/*
 * Sends letters through HttpTransportComposite.createSendCommand and checks the last entry the
 * local MailApiServer records in box.outgoing: its kind, its parameters, its HTML and its
 * attachments. Setup points the mail API URL at the server, registers an account whose token the
 * mailbox accepts, and seeds one inbox letter, m1, with one attachment. The message type says
 * which letter the new one relates to, and the reason says whether it is sent, saved as a draft or
 * scheduled. The shared progress list gathers every upload report in a test, so checks read its
 * last element.
 */
package ru.pelraro.data.transport.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.j256.ormlite.dao.Dao;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
import ru.pelraro.MailApplication;
import ru.pelraro.MailboxFixture;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.attach.AttachProgress;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.data.transport.HttpTransportComposite;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.mailapp.ConfigSnapshot;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.MailApiHostProvider;
import ru.pelraro.utils.Locator;

/** Letters sent through the send commands that the transports make, to the mail API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SendCommandFactoryTest {

    private static final String LOGIN = "ann@mail.example";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final MailboxContext mailboxContext = new FolderDataManager(new MailboxProfile(LOGIN));
    /**
     * Not cleared between sends within a test, so only its last element reflects the latest
     * upload.
     */
    private final List<AttachProgress> progress = new ArrayList<>();
    private MailApiServer server;
    private Mailbox box;

    @Before
    public void startServer() throws Exception {
        server = new MailApiServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).apply();
        Account account = new Account(LOGIN, "com.my.mail");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "ru.pelraro", "t0k3n");
        box = server.mailbox(LOGIN, "t0k3n");
        box.folder(0, "Inbox");
        box.letter("m1", 0, "t1", "Bob <bob@mail.example>", "Lunch on Friday", "Shall we meet at noon?", 3000)
                .attach("a1", "photo.png", "image/png", new byte[]{1, 2, 3});
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every letter comes from LOGIN with the same subject and the same plain and HTML bodies, so
     * only the type, reason and recipient vary.
     */
    private SendMessagePersistParamsImpl letter(SendMessageType type, SendMessageReason reason, String to) {
        SendMessagePersistParamsImpl params = new SendMessagePersistParamsImpl(LOGIN, type, reason);
        params.setFrom(LOGIN);
        params.setTo(to);
        params.setSubject("Lunch");
        params.setMessageBodyPlain("Yes");
        params.setMessageBodyHtml("<p>Yes</p>");
        return params;
    }

    /**
     * Builds a fresh composite for each send and returns the raw status, so callers can check
     * error statuses themselves.
     */
    private Object send(SendMessagePersistParamsImpl params) throws Exception {
        return new HttpTransportComposite().createSendCommand(app, mailboxContext, params, progress::add)
                .execute(Locator.locate(app, ArbiterContext.class)).get();
    }

    /**
     * Reads the newest recorded entry and throws when nothing has been sent yet.
     */
    private Mailbox.Outgoing last() {
        return box.outgoing.get(box.outgoing.size() - 1);
    }

    @Test
    public void sendsNewMailSavesDraftsSchedulesAndRefusesNoRecipient() throws Exception {
        SendMessagePersistParamsImpl mail = letter(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, "bob@mail.example");
        File file = new File(app.getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
        mail.getAttachments().add(new AttachPersistInfo(mail, file.getPath(), "plan.txt", "text/plain"));
        Object status = send(mail);
        // The failure message includes the server's request log, which helps trace why a send was
        // not OK.
        assertTrue(String.valueOf(status) + server.requests(), status instanceof CommandStatus.OK);
        assertEquals("send", last().kind);
        assertEquals("bob@mail.example", last().params.get("to"));
        assertEquals("<p>Yes</p>", last().html);
        assertArrayEquals(Files.readAllBytes(file.toPath()), last().attachments.get(0).content);
        // The final progress report's loaded count equals the attached file's length.
        assertEquals(file.length(), progress.get(progress.size() - 1).getLoaded());

        // A draft needs no recipient, and its status data is the id of the saved draft.
        String draftId = (String) ((CommandStatus<?>) send(letter(SendMessageType.NEW_MAIL, SendMessageReason.DRAFT, ""))).getData();
        assertEquals("draft", last().kind);
        SendMessagePersistParamsImpl fromDraft = letter(SendMessageType.DRAFT, SendMessageReason.NEW_MAIL, "carl@mail.example");
        fromDraft.setSendingModeMessageId(draftId);
        send(fromDraft);
        assertEquals(2, box.outgoing.size());
        // After the third send the list still holds two entries, and the last one carries the
        // draft id in its draft parameter.
        assertEquals(draftId, last().params.get("draft"));

        SendMessagePersistParamsImpl later = letter(SendMessageType.NEW_MAIL, SendMessageReason.SCHEDULE, "bob@mail.example");
        // The send date is given in milliseconds and reaches the server in seconds: 7,200,000 ms
        // becomes "7200".
        later.setSendDate(7_200_000L);
        send(later);
        assertEquals("schedule", last().kind);
        assertEquals("7200", last().params.get("send_date"));

        // A recipient made only of a space is refused, and nothing new is recorded, so the count
        // stays at three.
        assertTrue(send(letter(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, " ")) instanceof CommandStatus.ERROR);
        assertEquals(3, box.outgoing.size());
    }

    /**
     * Counts m1's local rows where the given column is true, giving 0 or 1.
     */
    private long flagged(String column) throws Exception {
        Dao<MailMessage, Object> messages = Locator.locate(app, DatabaseHelper.class).getDao(MailMessage.class);
        return messages.queryBuilder().where().eq("_id", "m1").and().eq(column, true).countOf();
    }

    @Test
    public void repliesWithTheBlockQuoteForwardsWithTheAttachmentsAndFlagsTheSource() throws Exception {
        // Puts m1 into the local database so that sending a reply or forward can set its flags
        // there.
        MailboxFixture.message(Locator.locate(app, DatabaseHelper.class), LOGIN, "m1", 0, "t1", 3000, "Lunch on Friday");
        ConfigurationRepository.from(app).getConfiguration().setSettings(new ConfigSnapshot(
                new JSONObject("{\"config\":{\"backend_quote_enabled\":true}}")), Collections.emptyList());
        ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1_000);
        // Saving a reply as a draft leaves the replied flag on m1 unset.
        SendMessagePersistParamsImpl reply = letter(SendMessageType.REPLY, SendMessageReason.DRAFT, "bob@mail.example");
        reply.setSendingModeMessageId("m1");
        reply.setHtmlBodyFactory("REPLY");
        reply.setLinkedMessage("Bob <bob@mail.example>", "bob@mail.example", LOGIN, null, null, "Lunch on Friday", 3_000_000L, null);
        send(reply);
        assertEquals(0, flagged("replied"));

        reply = letter(SendMessageType.REPLY, SendMessageReason.NEW_MAIL, "bob@mail.example");
        reply.setSendingModeMessageId("m1");
        reply.setHtmlBodyFactory("REPLY");
        reply.setLinkedMessage("Bob <bob@mail.example>", "bob@mail.example", LOGIN, null, null, "Lunch on Friday", 3_000_000L, null);
        send(reply);
        assertEquals("m1", last().params.get("reply"));
        assertEquals("m1", new JSONObject(last().params.get("block_quote")).getString("message_id"));
        // The sent HTML is the reply text, then an "On ... wrote:" header with the sender
        // HTML-escaped, then the original body in a blockquote.
        assertTrue(last().html, last().html.startsWith("<div>Yes</div><br><div>On "));
        assertTrue(last().html, last().html.endsWith("Bob &lt;bob@mail.example&gt; wrote:</div><blockquote>Shall we meet at noon?</blockquote>"));
        assertEquals(1, flagged("replied"));

        SendMessagePersistParamsImpl forward = letter(SendMessageType.FORWARD, SendMessageReason.NEW_MAIL, "carl@mail.example");
        forward.setSendingModeMessageId("m1");
        send(forward);
        assertEquals("m1", last().params.get("forward"));
        // A forward carries no block quote but does carry the original's attachment, and it sets
        // the forwarded flag.
        assertNull(last().params.get("block_quote"));
        assertEquals("photo.png", last().attachments.get(0).name);
        assertEquals(1, flagged("forwarded"));
    }

    @Test
    public void redirectsALetterAsItIsButNeverAsADraft() throws Exception {
        SendMessagePersistParamsImpl redirect = letter(SendMessageType.REDIRECT, SendMessageReason.NEW_MAIL, "carl@mail.example");
        redirect.setSendingModeMessageId("m1");
        assertTrue(send(redirect) instanceof CommandStatus.OK);
        assertEquals("redirect", last().kind);
        assertEquals("carl@mail.example", last().params.get("to"));
        // The redirected letter keeps the original body and attachment instead of the new letter's
        // HTML.
        assertEquals("Shall we meet at noon?", last().html);
        assertEquals("photo.png", last().attachments.get(0).name);
        try {
            // Building or running a redirect as a draft throws IllegalArgumentException before
            // anything is recorded, so the server still holds only the one redirect.
            send(letter(SendMessageType.REDIRECT, SendMessageReason.DRAFT, "carl@mail.example"));
            throw new AssertionError("a redirect can't be a draft");
        } catch (IllegalArgumentException expected) {
            assertEquals(1, box.outgoing.size());
        }
    }
}
