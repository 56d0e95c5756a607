/*
 * Runs the commands that HttpTransportComposite builds against a local MailApiServer and checks
 * either the returned CommandStatus type or the server-side Mailbox state. Each test builds a
 * command, runs it through the ArbiterContext found by Locator, and blocks on the result. Setup
 * points the mail API URL preference at the server, registers an account whose token matches the
 * one the mailbox was created with, and seeds folders and letters. The configured strategies, the
 * force_new_send_api preference, the per-profile threads setting and the OAuth flag each change
 * which command variant the composite returns, so tests flip them partway and then check the other
 * variant.
 */
package ru.pelraro.data.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;
import com.j256.ormlite.dao.Dao;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import mailserver.MailApiServer;
import mailserver.Mailbox;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.attach.AttachProgress;
import ru.pelraro.data.cmd.server.BatchThreadsStatusCommand;
import ru.pelraro.data.cmd.server.DirectoriesListLegacyRequest;
import ru.pelraro.data.cmd.server.LegacyLogoutCommand;
import ru.pelraro.data.cmd.server.MoveMessageCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.TornadoFoldersCommand;
import ru.pelraro.data.cmd.server.TornadoLogoutRequestCommand;
import ru.pelraro.data.cmd.server.TornadoMoveMessageCommand;
import ru.pelraro.data.cmd.server.parser.MailThreadsParser;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.imageloader.PreviewParams;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.FolderLoginParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.MailApiHostProvider;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;

/** The mail server's commands as the transport composite makes them, run against the mail API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportCompositeTest {

    private static final String LOGIN = "ann@mail.example";
    /**
     * Robolectric supplies the application; the cast requires MailApplication to be the configured
     * application class.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final MailboxProfile profile = new MailboxProfile(LOGIN);
    /**
     * Every factory call receives this context, which ties each command to the single LOGIN
     * profile.
     */
    private final MailboxContext mailboxContext = new FolderDataManager(profile);
    /**
     * One instance serves a whole test, because the routing test below shows it returns a
     * different command class once preferences or configuration change between calls.
     */
    private final HttpTransportComposite transport = new HttpTransportComposite();
    /**
     * Tests change this object through setTornadoStrategies and setMailMessageConfig, and the
     * transport's next factory call already follows the change.
     */
    private final Configuration configuration = ConfigurationRepository.from(app).getConfiguration();
    private MailApiServer server;
    private Mailbox box;

    @Before
    public void startServer() throws Exception {
        server = new MailApiServer().start();
        // Must be written before any command runs, or requests would not reach the local server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).apply();
        Account account = new Account(LOGIN, "com.my.mail");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        // The account type, token type and token here must line up with server.mailbox below; when
        // the token differs, the server refuses the request, as the stale-token test shows.
        AccountManager.get(app).setAuthToken(account, "ru.pelraro", "t0k3n");
        box = server.mailbox(LOGIN, "t0k3n");
        // Folder ids 950, 500002 and 500003 are the system folders the later tests move letters
        // into and empty; 7 needs a password and 12 is a meta folder.
        box.folder(0, "Inbox");
        box.folder(950, "Spam");
        box.folder(500002, "Trash");
        box.folder(500003, "Outbox");
        box.folder(7, "Private").password = "secret";
        box.folder(12, "Newsletters").meta = true;
        // Letters m1 and m2 share thread t1 in the inbox, and m2 has the larger last number (3500
        // against 3000), which the tests find listed first; m5 lies in the password folder.
        box.letter("m1", 0, "t1", "Bob <bob@mail.example>", "Lunch on Friday", "Shall we meet at noon?", 3000)
                .attach("a1", "photo.png", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2});
        box.letter("m2", 0, "t1", "Bob <bob@mail.example>", "Re: Lunch on Friday", "Or at one.", 3500);
        box.letter("m3", 12, null, "Shop <news@shop.example>", "Weekly digest", "Sales", 2000).newsletter = true;
        box.letter("m4", 500002, null, "Carl <carl@mail.example>", "Old", "Gone", 1000);
        box.letter("m5", 7, null, "Bob <bob@mail.example>", "Secret plans", "Hidden", 4000);
    }

    @After
    public void stopServer() {
        server.stop();
        // The OAuth flag lives on a singleton, so this reset stops a test that enables it from
        // changing logout routing in later tests.
        AuthenticatorConfig.getInstance().setOAuthEnabled(false);
    }

    @SuppressWarnings("unchecked")
    private <T> T run(BaseMailCommand<?, T> command) throws Exception {
        return command.execute(Locator.locate(app, ArbiterContext.class)).get();
    }

    @SuppressWarnings("unchecked")
    private <T> T data(BaseMailCommand<?, ?> command) throws Exception {
        Object status = run(command);
        assertTrue(String.valueOf(status), status instanceof CommandStatus.OK);
        return (T) ((CommandStatus<?>) status).getData();
    }

    /**
     * Every folder-page test asks for the same numbers, 0 and 10, so only the folder id varies
     * between calls.
     */
    private LoadMailsParams<Long> page(long folder) {
        return new LoadMailsParams<>(mailboxContext, folder, 0, 10);
    }

    /**
     * This preference alone switches move and spam commands to the other API; the FOLDERS strategy
     * doesn't affect them.
     */
    private void forceNewApi() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_new_send_api", true).apply();
    }

    @Test
    public void routesByTheConfiguredStrategiesTheForcePreferenceThreadsAndOAuth() {
        // With no strategies configured, the folder list uses the legacy request.
        assertTrue(transport.getFoldersCommand(app, mailboxContext) instanceof DirectoriesListLegacyRequest);
        configuration.setTornadoStrategies(Collections.singletonList("FOLDERS"));
        assertTrue(transport.getFoldersCommand(app, mailboxContext) instanceof TornadoFoldersCommand);
        MailBoxFolder trash = new MailBoxFolder();
        trash.setId(500002);
        // Even with the FOLDERS strategy on, moving still uses the legacy command until
        // forceNewApi is called.
        assertTrue(transport.getMoveMessagesCommand(app, mailboxContext, trash, new String[]{"m1"}) instanceof MoveMessageCommand);
        forceNewApi();
        assertTrue(transport.getMoveMessagesCommand(app, mailboxContext, trash, new String[]{"m1"}) instanceof TornadoMoveMessageCommand);

        ThreadPreferenceActivity.setThreadsEnabled(app, profile, true);
        // Enabling threads for the profile turns the thread status command into the batch form.
        assertTrue(transport.getThreadStatusCommand(app, page(0), RequestInitiator.STANDARD) instanceof BatchThreadsStatusCommand);
        // logout follows the OAuth flag alone
        assertTrue(transport.getLogoutCommand(app, profile) instanceof LegacyLogoutCommand);
        AuthenticatorConfig.getInstance().setOAuthEnabled(true);
        assertTrue(transport.getLogoutCommand(app, profile) instanceof TornadoLogoutRequestCommand);
    }

    @Test
    public void loadsTheFolderListFromEitherApi() throws Exception {
        List<MailBoxFolder> folders = data(transport.getFoldersCommand(app, mailboxContext));
        // The legacy list leaves out the Outbox (500003) and puts the password folder 7 at index
        // 3, which is why the next assertions read index 3.
        assertEquals(Arrays.asList(0L, 950L, 500002L, 7L, 12L), ids(folders));
        assertEquals(LOGIN, folders.get(3).getAccountName());
        assertTrue(folders.get(3).isAccessRestricted());
        // The inbox counts two unread letters, m1 and m2.
        assertEquals(2, folders.get(0).getUnreadCount());

        configuration.setTornadoStrategies(Collections.singletonList("FOLDERS"));
        folders = data(transport.getFoldersCommand(app, mailboxContext));
        // The other API returns at least six folders, so Newsletters sits at index 5 here but at
        // index 4 in the legacy list.
        assertEquals("Newsletters", folders.get(5).getName());
        assertEquals(1, folders.get(5).getMessagesCount());
    }

    private static List<Long> ids(List<MailBoxFolder> folders) {
        List<Long> ids = new ArrayList<>();
        for (MailBoxFolder folder : folders) {
            ids.add(folder.getId());
        }
        return ids;
    }

    @Test
    public void refusedCredentialsInvalidateTheAccountsToken() throws Exception {
        // Replaces the good token with one the server doesn't know, so the wrapped folder request
        // is refused.
        AccountManager.get(app).setAuthToken(new Account(LOGIN, "com.my.mail"), "ru.pelraro", "stale");
        Object status = run(AuthorizedCommandImpl.create(app, LOGIN, profile, transport.getFoldersCommand(app, mailboxContext)));
        // The refusal comes back as an ERROR whose data is "user", and AuthorizedCommandImpl then
        // clears the account's stored token, so the next request has to obtain a new one.
        assertEquals("user", ((CommandStatus.ERROR<?>) status).getData());
        assertNull(AccountManager.get(app).peekAuthToken(new Account(LOGIN, "com.my.mail"), "ru.pelraro"));
    }

    @Test
    public void movesReportsSpamAndEmptiesFoldersOnBothApis() throws Exception {
        MailBoxFolder trash = new MailBoxFolder();
        trash.setId(500002);
        data(transport.getMoveMessagesCommand(app, mailboxContext, trash, new String[]{"m1"}));
        data(transport.getSpamCommand(app, mailboxContext, new String[]{"m2"}));
        assertEquals(500002, box.letters.get("m1").folder);
        assertEquals(950, box.letters.get("m2").folder);
        // Emptying the trash removes m1, which was moved there just above, so moving it again
        // reports NOT_EXIST, as does emptying the unknown folder 4242.
        data(transport.getCleanFolderCommand(app, mailboxContext, 500002));
        assertFalse(box.letters.containsKey("m1"));
        assertTrue(run(transport.getMoveMessagesCommand(app, mailboxContext, trash, new String[]{"m1"})) instanceof NetworkCommandStatus.NOT_EXIST);
        assertTrue(run(transport.getCleanFolderCommand(app, mailboxContext, 4242)) instanceof NetworkCommandStatus.NOT_EXIST);

        forceNewApi();
        // From here the commands go through the other API; no-spam returns m2 from 950 to the
        // inbox (0).
        data(transport.getNoSpamCommand(app, mailboxContext, new String[]{"m2"}));
        assertEquals(0, box.letters.get("m2").folder);
        // An unknown id makes the whole spam call report NOT_EXIST instead of skipping the id.
        assertTrue(run(transport.getSpamCommand(app, mailboxContext, new String[]{"nope"})) instanceof NetworkCommandStatus.NOT_EXIST);
        data(transport.getCleanFolderCommand(app, mailboxContext, 0));
        assertFalse(box.letters.containsKey("m2"));
    }

    @Test
    public void searchesLettersPeopleAndSuggestions() throws Exception {
        MailboxSearch search = new MailboxSearch("lunch");
        List<MailMessage> found = data(transport.getSearchCommand(app, mailboxContext, 0, 100, 0, 0, search));
        // Search lists the newer letter first (m2 at 3500 before m1 at 3000) and records the
        // server's total of two matches on the search object.
        assertEquals(Arrays.asList("Re: Lunch on Friday", "Lunch on Friday"), Arrays.asList(found.get(0).getSubject(), found.get(1).getSubject()));
        assertEquals(2, search.getServerItemsCount());

        List<String> people = data(transport.getPeopleSearchCommand(app, mailboxContext));
        assertEquals("Bob <bob@mail.example>", people.get(0));
        // Suggestions come back in the opposite order to the search results, with the original
        // subject first.
        assertEquals(Arrays.asList("Lunch on Friday", "Re: Lunch on Friday"), data(transport.getSuggestionsCommand(app, mailboxContext, "lun")));

        configuration.setTornadoStrategies(Arrays.asList("MESSAGES_SEARCH", "SUGGESTIONS_SEARCH"));
        search = new MailboxSearch("bob");
        // With these strategies the search payload changes type from a message list to a
        // ThreadsResult.
        MailThreadsParser.ThreadsResult result = data(transport.getSearchCommand(app, mailboxContext, 1, 3, 0, 0, search));
        assertEquals(Arrays.asList("m2", "m1"), Arrays.asList(result.getMessages().get(0).getId(), result.getMessages().get(1).getId()));
        // The server counts three matches for this query, even though only the first two ids are
        // checked.
        assertEquals(3, search.getServerItemsCount());
        // The query "WEEK" still finds "Weekly digest", so suggestion matching ignores case.
        assertEquals(Collections.singletonList("Weekly digest"), data(transport.getSuggestionsCommand(app, mailboxContext, "WEEK")));
    }

    @Test
    public void fetchesFolderPagesAsLettersThreadsOrSmartLists() throws Exception {
        // The inbox page puts m2 first, and it is still unread.
        List<MailMessage> letters = data(transport.getMessagesStatusCommand(app, page(0), RequestInitiator.STANDARD));
        assertEquals("m2", letters.get(0).getId());
        assertEquals("Bob <bob@mail.example>", letters.get(0).getFrom());
        assertTrue(letters.get(0).isUnread());
        List<MailThread> threads = data(transport.getThreadStatusCommand(app, page(0), RequestInitiator.STANDARD));
        assertEquals(1, threads.size());
        // Both inbox letters fold into thread t1, whose last message is m2 and whose unread count
        // is two.
        assertEquals("m2", threads.get(0).getRepresentationByFolder(0).getLastMessageId());
        assertEquals(2, threads.get(0).getRepresentationByFolder(0).getUnreadCount());
        // Folder 7 can't be listed until it has been opened with its password.
        assertTrue(run(transport.getMessagesStatusCommand(app, page(7), RequestInitiator.STANDARD)) instanceof CommandStatus.ERROR);

        ThreadPreferenceActivity.setThreadsEnabled(app, profile, true);
        MailThreadsParser.ThreadsResult smart = data(transport.getThreadStatusCommand(app, page(0), RequestInitiator.STANDARD));
        // With threads on, the inbox page also carries a meta thread for the Newsletters folder
        // (12) ahead of the ordinary threads.
        assertEquals(12, smart.getMetaThreads().get(0).getFolderId());
        assertEquals("t1", smart.getThreads().get(0).getId());
        smart = data(transport.getBatchStatusCommand(app, page(0), RequestInitiator.BACKGROUND));
        // The batch request in the background returns three items for the inbox.
        assertEquals(3, smart.getItems().size());
        smart = data(transport.getMessagesStatusCommand(app, page(0), RequestInitiator.STANDARD));
        assertEquals(2, smart.getMessages().size());
        // The messages command now returns a ThreadsResult too, holding the two inbox letters and
        // no meta threads.
        assertTrue(smart.getMetaThreads().isEmpty());
    }

    @Test
    public void opensAndClosesProtectedFoldersAndLogsOut() throws Exception {
        // A wrong password gives ERROR_FOLDER_PASSWORD, while an unknown folder gives NOT_EXIST
        // even with the right password.
        assertTrue(run(transport.getFolderLoginCommand(app, mailboxContext, new FolderLoginParams(7, "guess"))) instanceof MailCommandStatus.ERROR_FOLDER_PASSWORD);
        assertTrue(run(transport.getFolderLoginCommand(app, mailboxContext, new FolderLoginParams(99, "secret"))) instanceof NetworkCommandStatus.NOT_EXIST);
        data(transport.getFolderLoginCommand(app, mailboxContext, new FolderLoginParams(7, "secret")));
        List<MailMessage> hidden = data(transport.getMessagesStatusCommand(app, page(7), RequestInitiator.STANDARD));
        assertEquals("m5", hidden.get(0).getId());
        configuration.setTornadoStrategies(Collections.singletonList("FOLDERS"));
        // Logging out of folders closes folder 7 again, so listing it fails and a wrong password
        // is still refused.
        data(transport.getFoldersLogoutCommand(app, mailboxContext));
        assertTrue(run(transport.getMessagesStatusCommand(app, page(7), RequestInitiator.STANDARD)) instanceof CommandStatus.ERROR);
        assertTrue(run(transport.getFolderLoginCommand(app, mailboxContext, new FolderLoginParams(7, "guess"))) instanceof MailCommandStatus.ERROR_FOLDER_PASSWORD);

        AuthenticatorConfig.getInstance().setOAuthEnabled(true);
        AccountManager.get(app).setAuthToken(new Account(LOGIN, "com.my.mail"), "ru.pelraro.oauth2.refresh", "r1");
        box.refreshTokens.add("r1");
        // With OAuth on, logout revokes the stored refresh token on the server, so a second logout
        // finds nothing to revoke and fails.
        data(transport.getLogoutCommand(app, profile));
        assertTrue(box.refreshTokens.isEmpty());
        assertTrue(run(transport.getLogoutCommand(app, profile)) instanceof CommandStatus.ERROR);
        AuthenticatorConfig.getInstance().setOAuthEnabled(false);
        data(transport.getLogoutCommand(app, profile));
        // After the legacy logout the session is gone, so the next folder request is refused with
        // "user".
        assertEquals("user", ((CommandStatus<?>) run(transport.getFoldersCommand(app, mailboxContext))).getData());
    }

    @Test
    public void readsALetterDownloadsItsAttachmentAndLoadsThePreview() throws Exception {
        box.letters.get("m1").smartReplies.add("See you!");
        box.letters.get("m1").cloudFile("cloud", "c1", "film.mp4", "video/mp4", new byte[]{1});
        // Turns on the message configuration before the letter is read, and the smart reply and
        // cloud file seeded above are then expected in the content.
        configuration.setMailMessageConfig(new Configuration.MailMessageConfig(true));
        MailMessageContent content = data(transport.getMailMessageCommand(app, mailboxContext, "m1", RequestInitiator.STANDARD));
        assertEquals("Shall we meet at noon?", content.getBody());
        assertEquals("See you!", content.getSmartReplies().get(0).getText());
        assertEquals("film.mp4", content.getAttachesCloud().get(0).getName());
        Attach photo = content.getAttaches().get(0);
        assertEquals("photo.png", photo.getName());

        List<AttachProgress> progress = new ArrayList<>();
        // Downloads the attachment into a file and collects each progress report through the
        // callback.
        File file = data(transport.getAttachCommand(app, mailboxContext, "0", "m1", photo, progress::add));
        byte[] bytes = box.letters.get("m1").attachments.get(0).content;
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // The final progress report's loaded count equals the attachment's full byte length.
        assertEquals(bytes.length, progress.get(progress.size() - 1).getLoaded());

        ByteArrayOutputStream preview = new ByteArrayOutputStream();
        data(transport.getLoadPreviewCommand(app, mailboxContext, new PreviewParams(photo.getPreviewUrl(), 64, 64), preview));
        assertArrayEquals(bytes, preview.toByteArray());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.PREF_LOAD_IMAGES, false).apply();
        // With image loading turned off, the preview command must fail without sending anything,
        // which the unchanged request count proves.
        int requests = server.requests().size();
        assertTrue(run(transport.getLoadPreviewCommand(app, mailboxContext, new PreviewParams(photo.getPreviewUrl(), 64, 64), preview)) instanceof CommandStatus.ERROR);
        assertEquals(requests, server.requests().size());
        // An unknown message id reports NOT_EXIST.
        assertTrue(run(transport.getMailMessageCommand(app, mailboxContext, "m9", RequestInitiator.STANDARD)) instanceof NetworkCommandStatus.NOT_EXIST);
    }

    @Test
    public void refreshesTheMailboxIntoTheDatabaseAndSendsLocalMarks() throws Exception {
        // The server reports threads as enabled, and the refresh then turns them on for the
        // profile, as the last assertion checks.
        box.threads = true;
        box.contacts.add("Dan <dan@mail.example>");
        Dao<MailMessage, Object> messages = Locator.locate(app, DatabaseHelper.class).getDao(MailMessage.class);
        MailMessage read = new MailMessage();
        read.setId("m2");
        read.setAccountName(LOGIN);
        // Stores m2 locally with a pending read change, which the refresh must send to the server
        // and then clear.
        read.setChanges(MailMessage.CHANGE_READ);
        messages.create(read);

        // The mailbox refresh is a list of ten commands, each run here in list order and each
        // required to return OK.
        List<BaseMailCommand<?, ?>> commands = transport.getMailboxCommands(app, mailboxContext, true);
        assertEquals(10, commands.size());
        for (BaseMailCommand<?, ?> command : commands) {
            Object result = run(command);
            assertTrue(command.getClass().getSimpleName() + " " + result, result instanceof CommandStatus.OK);
        }
        Dao<MailBoxFolder, Object> folders = Locator.locate(app, DatabaseHelper.class).getDao(MailBoxFolder.class);
        // All five folders from the legacy list are now stored for the account.
        assertEquals(5, folders.queryForEq("account", LOGIN).size());
        // the inbox's letters came in, but m2, read here and then told to the server, with the inbox's counter
        assertFalse(box.letters.get("m2").unread);
        assertEquals(0, messages.queryForEq("_id", "m2").get(0).getChanges());
        assertEquals("Lunch on Friday", messages.queryForEq("_id", "m1").get(0).getSubject());
        assertEquals(2, messages.queryForEq("account", LOGIN).size());
        // The inbox counter drops from two to one because m2 is now read.
        assertEquals(1, folders.queryForEq("_id", 0L).get(0).getUnreadCount());
        assertTrue(ThreadPreferenceActivity.isThreadsEnabled(app, profile));
    }

    @Test
    public void unsubscribesFromMailingLists() throws Exception {
        data(transport.getUnsubscribeCommand(app, mailboxContext, new String[]{"m3"}));
        assertTrue(box.letters.get("m3").unsubscribed);
        // Because m8 doesn't exist, the whole call reports NOT_EXIST.
        assertTrue(run(transport.getUnsubscribeCommand(app, mailboxContext, new String[]{"m3", "m8"})) instanceof NetworkCommandStatus.NOT_EXIST);
    }
}
