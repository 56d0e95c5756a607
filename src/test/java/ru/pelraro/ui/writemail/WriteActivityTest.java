/*
 * Drives the write screen end to end under Robolectric. Every test reaches WriteActivity from the
 * main screen, either through the compose button or through the open letter's reply menu. Each
 * intent is resolved through the manifest and then built as a real activity. Fields are filled
 * directly, and Send is fired through the toolbar menu. The tests then wait for the activity to
 * finish. Finally they check what reached the fixture's mail API, a local SMTP/IMAP server pair,
 * or the database. An optional configuration server is started by the tests that serve settings
 * and stopped in stopServer.
 */
package ru.pelraro.ui.writemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.my.mail.R;
import config.server.ConfigServer;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import mailserver.Mailbox;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.filemanager.widget.CheckableView;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.utils.Locator;

/**
 * Jobs 6, 7 and 8: the write screen the bottom bar's button or the open letter's reply menu opens,
 * its quick file picker, and its Send through the outbox to the mail API or an IMAP account's servers.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    /**
     * Only the tests that serve a configuration set this field, so it stays null otherwise and
     * stopServer checks for that.
     */
    private ConfigServer config;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
        if (config != null) {
            config.stop();
        }
    }

    /** The compose button opens a blank letter. */
    @Test
    public void composeButtonOpensABlankLetter() {
        WriteActivity activity = compose();
        assertEquals("", ((TextView) activity.findViewById(R.id.write_to)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.write_subject)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.write_body)).getText().toString());
    }

    /** The quick picker offers the newest photos and videos, a video with its duration; a tick marks a file to attach. */
    @Test
    public void quickPickerTicksARecentPhotoToAttach() throws Exception {
        // Granted before the screen opens, because the picker reads files from external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        // The last argument is a modification time in milliseconds. Only the relative order
        // matters: the clip (3000) is newer than the photo (2000), so it comes first.
        File photo = media(new File(storage, "DCIM/Camera"), "IMG_1.jpg", 2000);
        File clip = media(new File(storage, "Movies"), "clip.mp4", 3000);
        // This file is newer than both media files but is not offered. The counts are 3 here and 2
        // in the sending test with one photo, so the strip shows one item more than the media
        // files it offers.
        media(new File(storage, "Documents"), "notes.txt", 4000);
        // Robolectric returns this metadata for the clip's path. 3725000 ms is 3725 s, or 1 h 2
        // min 5 s, which the strip shows as "1:2:05".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");

        WriteActivity activity = compose();
        RecyclerView strip = activity.findViewById(R.id.write_file_picker);
        Await.until(() -> strip.getAdapter().getItemCount() == 3);
        // The strip must be laid out before its view holders exist.
        layout(strip);
        View video = strip.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_icon).getVisibility());
        assertEquals("1:2:05", ((TextView) video.findViewById(R.id.video_duration)).getText().toString());
        View picture = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, picture.findViewById(R.id.video_icon).getVisibility());

        picture.performClick();
        // Laid out again so the holder at position 1 is bound with the new checked state.
        layout(strip);
        assertTrue(((CheckableView) strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.folder_foreground)).isChecked());
        // The attachments are held as absolute paths of the ticked files.
        assertEquals(Collections.singleton(photo.getAbsolutePath()), activity.getAttachments());
    }

    /** Send with no recipient is told and sends nothing; a letter to two, with a picked file, reaches the mail API and leaves the outbox. */
    @Test
    public void sendsANewLetterWithItsPickedFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = media(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "IMG_1.jpg", 2000);
        // Given content so the bytes the API receives can be compared with the file.
        Files.write(photo.toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
        WriteActivity activity = compose();
        write(activity, R.id.write_subject, "Plans");
        // With no recipient, Send marks the To field with an error, and the activity stays open.
        send(activity);
        assertNotNull(((EditText) activity.findViewById(R.id.write_to)).getError());
        assertFalse(activity.isFinishing());

        RecyclerView strip = activity.findViewById(R.id.write_file_picker);
        Await.until(() -> strip.getAdapter().getItemCount() == 2);
        layout(strip);
        // With one photo present, position 0 is that photo.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        write(activity, R.id.write_to, "bob@mail.example, carl@mail.example");
        write(activity, R.id.write_body, "See you at noon");
        send(activity);
        // The activity finishes only after Send was accepted, so this waits for the letter to be
        // handed on.
        Await.until(activity::isFinishing);

        // Exactly one letter went out, which shows the first, refused Send queued nothing.
        assertEquals(1, mail.box.outgoing.size());
        Mailbox.Outgoing sent = mail.box.outgoing.get(0);
        assertEquals("send", sent.kind);
        assertEquals("bob@mail.example, carl@mail.example", sent.params.get("to"));
        assertEquals("Plans", sent.params.get("subject"));
        assertEquals("See you at noon", sent.params.get("body_text"));
        assertEquals("IMG_1.jpg", sent.attachments.get(0).name);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), sent.attachments.get(0).content);
        // Both outbox tables are empty again, so the queued letter and its attachment rows were
        // removed once the send succeeded.
        assertEquals(0, Locator.locate(app, DatabaseHelper.class).getDao(SendMessagePersistParamsImpl.class).countOf());
        assertEquals(0, Locator.locate(app, DatabaseHelper.class).getDao(AttachPersistInfo.class).countOf());
    }

    /** Reply to the open letter: to its sender, with its block quote; the letter is marked replied. Reply all adds its other recipients. */
    @Test
    public void replyGoesWithTheBlockQuoteAndMarksTheLetterReplied() throws Exception {
        // Set on the fixture before the letter opens. Reply all below lists the sender and only
        // one of these two recipients.
        mail.box.letters.get("m1").to = "Ann <ann@mail.example>, Carl <carl@mail.example>";
        config = ServedConfig.serve(app, "{'config': {'backend_quote_enabled': true}}");
        ServedConfig.fetch(app);
        // Adds a bandwidth sample to the connection class manager before the letter is opened.
        ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1_000);

        // the reply first: a later main screen's list, loading from the server while the reply is sent, could store
        // the letter's older flags over its replied mark
        WriteActivity reply = openLetter(R.id.reply);
        assertEquals("Bob <bob@mail.example>", ((EditText) reply.findViewById(R.id.write_to)).getText().toString());
        assertEquals("Re: Lunch on Friday", ((EditText) reply.findViewById(R.id.write_subject)).getText().toString());
        write(reply, R.id.write_body, "Noon is fine");
        send(reply);
        Await.until(reply::isFinishing);

        Mailbox.Outgoing sent = mail.box.outgoing.get(0);
        // The reply parameter carries the id of the letter replied to.
        assertEquals("m1", sent.params.get("reply"));
        // The body is the typed text, a line break, an attribution line with the sender
        // HTML-escaped, and the original body in a blockquote. The message shown on failure is the
        // whole HTML.
        assertTrue(sent.html, sent.html.startsWith("<div>Noon is fine</div><br><div>On "));
        assertTrue(sent.html, sent.html.endsWith("Bob &lt;bob@mail.example&gt; wrote:</div><blockquote>Shall we meet at noon?</blockquote>"));
        // Counts m1's local rows with replied set; 1 means the mark was stored and not
        // overwritten.
        assertEquals(1, flagged("replied"));
        // Reply all opens the letter again from a new main activity, after the reply has been
        // sent.
        assertEquals("Bob <bob@mail.example>, Carl <carl@mail.example>",
                ((EditText) openLetter(R.id.reply_all).findViewById(R.id.write_to)).getText().toString());
    }

    /** Forward of the open letter goes with the letter's files, and marks it forwarded. */
    @Test
    public void forwardCarriesTheLettersFiles() throws Exception {
        // The file is added to the server's copy of m1 before the letter is opened, so the forward
        // can carry it.
        mail.box.letters.get("m1").attach("a1", "menu.pdf", "application/pdf", new byte[]{1, 2, 3});
        WriteActivity forward = openLetter(R.id.forward);
        assertEquals("", ((EditText) forward.findViewById(R.id.write_to)).getText().toString());
        assertEquals("Fwd: Lunch on Friday", ((EditText) forward.findViewById(R.id.write_subject)).getText().toString());
        write(forward, R.id.write_to, "carl@mail.example");
        send(forward);
        Await.until(forward::isFinishing);

        Mailbox.Outgoing sent = mail.box.outgoing.get(0);
        // The forward parameter carries the id of the forwarded letter, and the file goes with it
        // as an attachment.
        assertEquals("m1", sent.params.get("forward"));
        assertEquals("carl@mail.example", sent.params.get("to"));
        assertEquals("menu.pdf", sent.attachments.get(0).name);
        assertEquals(1, flagged("forwarded"));
    }

    /** An account given IMAP servers by the configuration sends its letters through them. */
    @Test
    public void anImapAccountSendsThroughItsServers() throws Exception {
        // Port 0 in each setup is replaced with a free port by dynamicPort, so the tests read the
        // real ports back from the servers.
        GreenMail servers = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP), new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)}));
        servers.start();
        try {
            // The server user's login and password match the ones stored for the app's account on
            // the next line, so the app can sign in.
            servers.setUser(MailApiFixture.LOGIN, MailApiFixture.LOGIN, "secret");
            // The account type here must match the app's account, or getUserData below would look
            // at another account.
            AccountManager.get(app).setPassword(new Account(MailApiFixture.LOGIN, "com.my.mail"), "secret");
            // The served configuration points the account at the local servers' actual ports.
            config = ServedConfig.serve(app, "{'config': {'imap_config': {'imap_host': '127.0.0.1', 'imap_port': " + servers.getImap().getPort()
                    + ", 'smtp_host': '127.0.0.1', 'smtp_port': " + servers.getSmtp().getPort() + "}}}");
            ServedConfig.fetch(app);
            // Waits until the fetched configuration is stored in the account. Composing before
            // that could send the letter through the mail API instead.
            Await.until(() -> AccountManager.get(app).getUserData(new Account(MailApiFixture.LOGIN, "com.my.mail"), "smtp_port") != null);

            WriteActivity activity = compose();
            write(activity, R.id.write_to, "bob@mail.example");
            write(activity, R.id.write_subject, "Over IMAP");
            write(activity, R.id.write_body, "Hi Bob");
            send(activity);
            Await.until(activity::isFinishing);

            // The recipient is looked up by address, and the letter is read from that user's INBOX
            // on the IMAP side.
            MailFolder inbox = servers.getManagers().getImapHostManager().getFolder(
                    servers.getManagers().getUserManager().getUserByEmail("bob@mail.example"), "INBOX");
            MimeMessage received = inbox.getMessages().get(0).getMimeMessage();
            assertEquals("Over IMAP", received.getSubject());
            assertTrue(((MimeMultipart) received.getContent()).getBodyPart(0).getContent().toString().contains("Hi Bob"));
            // Nothing reached the mail API, so the letter went only through the account's servers.
            assertTrue(mail.box.outgoing.isEmpty());
        } finally {
            // Stopped in finally, so the ports are freed even when an assertion fails.
            servers.stop();
        }
    }

    /**
     * Opens a fresh main activity and taps its compose button; the intent that starts is handed to
     * write.
     */
    private WriteActivity compose() {
        SlideStackActivity main = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fab).performClick();
        return write(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the letter m1 from the main screen's list and picks the reply menu's item. */
    private WriteActivity openLetter(int replyMenuItem) {
        // Builds its own main activity, so each call, including the second one in the reply test,
        // loads the list anew.
        SlideStackActivity main = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.mails_list);
        // A count of 3 means the fixture's inbox has loaded. The view is measured and laid out
        // next so holders exist, and position 1 is the letter m1.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The reply menu lives in the fragment with this tag. Its button opens the menu first, so
        // the item's click can reach it.
        View menu = main.getSupportFragmentManager().findFragmentByTag("reply_menu_fragment").getView();
        menu.findViewById(R.id.reply_menu_button).performClick();
        menu.findViewById(replyMenuItem).performClick();
        return write(shadowOf(main).getNextStartedActivity());
    }

    private WriteActivity write(Intent intent) {
        // Checks that the intent resolves to WriteActivity through the manifest before the
        // activity is built from it, so a wrong action or target fails here.
        assertEquals(WriteActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        // Idling runs the work the screen posted while starting, such as filling its fields,
        // before the caller reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Sets a field's text directly, without typing.
     */
    private static void write(WriteActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Taps the toolbar's Send. */
    private static void send(WriteActivity activity) {
        // Sends through the toolbar's menu as a tap on its Send item would. Idling then runs the
        // posted work that checks and queues the letter.
        MenuBuilder menu = (MenuBuilder) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performItemAction(menu.findItem(R.id.toolbar_action_send), 0);
        ShadowLooper.idleMainLooper();
    }

    /** How many of the letter m1's rows have the flag. */
    private long flagged(String column) throws Exception {
        // Counts m1's rows where the given boolean column is true; the tests expect 1.
        return Locator.locate(app, DatabaseHelper.class).messagesDaoOf().queryBuilder().where().eq("_id", "m1").and().eq(column, true).countOf();
    }

    /**
     * Gives the file strip a fixed 480×200 size so its visible holders get bound.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 200);
    }

    /**
     * Creates an empty file with the given modification time, creating the folder if needed. If
     * the file already exists, createNewFile leaves it and its content as they are.
     */
    private static File media(File folder, String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }
}
