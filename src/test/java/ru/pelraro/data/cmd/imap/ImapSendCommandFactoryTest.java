/*
 * Runs the IMAP send command factory against GreenMail SMTP and IMAP servers, started fresh for
 * each test. Setup registers an Android account whose user data holds the servers' bound hosts and
 * ports. command builds the send parameters and asks the factory for a command, send runs that
 * command and waits for it, and folder reads a mailbox folder straight from GreenMail to see where
 * a message landed. The test covers delivery, the sent copy, drafts, a send with no recipient, and
 * a type the factory builds no command for.
 */
package ru.pelraro.data.cmd.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.Flags;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.utils.Locator;

/** An IMAP account's letters sent through a real SMTP server, with copies in its IMAP folders. */
@RunWith(RobolectricTestRunner.class)
public class ImapSendCommandFactoryTest {

    private static final String LOGIN = "ivy@imap.example";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private GreenMail mail;

    @Before
    public void startServers() {
        // Both servers bind to loopback on dynamic ports, so the settings below read the real host
        // and port back after start().
        mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP), new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)}));
        mail.start();
        // The login serves as both the GreenMail email and user name, with the same password the
        // account is registered with below.
        mail.setUser(LOGIN, LOGIN, "secret");
        Bundle settings = new Bundle();
        settings.putString("smtp_host", mail.getSmtp().getBindTo());
        settings.putString("smtp_port", String.valueOf(mail.getSmtp().getPort()));
        settings.putString("imap_host", mail.getImap().getBindTo());
        settings.putString("imap_port", String.valueOf(mail.getImap().getPort()));
        // The account carries the password and the server hosts and ports as its user data.
        AccountManager.get(app).addAccountExplicitly(new Account(LOGIN, "com.my.mail"), "secret", settings);
    }

    @After
    public void stopServers() {
        mail.stop();
    }

    /**
     * The subject is 'Hello ' plus the reason's enum name, so the assertions can tell messages
     * apart. The factory may return null, as the REDIRECT check shows.
     */
    private MailboxCommand command(SendMessageType type, SendMessageReason reason, String to) {
        SendMessagePersistParamsImpl params = new SendMessagePersistParamsImpl(LOGIN, type, reason);
        params.setTo(to);
        params.setSubject("Hello " + reason);
        params.setMessageBodyPlain("Hi Bob");
        return new ImapSendCommandFactory().createSendCommand(app, new FolderDataManager(new MailboxProfile(LOGIN)), params, null);
    }

    private Object send(SendMessageType type, SendMessageReason reason, String to) throws Exception {
        return command(type, reason, to).execute(Locator.locate(app, ArbiterContext.class)).get();
    }

    /**
     * Reads the folder from GreenMail's own managers, without going through IMAP, for the mailbox
     * owned by the given login.
     */
    private MailFolder folder(String login, String name) {
        GreenMailUser owner = mail.getManagers().getUserManager().getUserByEmail(login);
        return mail.getManagers().getImapHostManager().getFolder(owner, name);
    }

    @Test
    public void sendsThroughSmtpKeepsTheCopyInSentAndDraftsInDrafts() throws Exception {
        assertTrue(send(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, "bob@mail.example") instanceof CommandStatus.OK);
        assertEquals("Hello NEW_MAIL", folder("bob@mail.example", "INBOX").getMessages().get(0).getMimeMessage().getSubject());
        assertEquals("Hello NEW_MAIL", folder(LOGIN, "Sent").getMessages().get(0).getMimeMessage().getSubject());

        assertTrue(send(SendMessageType.NEW_MAIL, SendMessageReason.DRAFT, "") instanceof CommandStatus.OK);
        assertTrue(folder(LOGIN, "Drafts").getMessages().get(0).isSet(Flags.Flag.DRAFT));
        // With no recipient the send fails, and the counts below show nothing new was delivered or
        // copied to Sent.
        assertTrue(send(SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL, "") instanceof CommandStatus.ERROR);
        assertEquals(1, folder(LOGIN, "Sent").getMessageCount());
        assertEquals(1, folder("bob@mail.example", "INBOX").getMessageCount());
        // The factory builds no command for REDIRECT.
        assertNull(command(SendMessageType.REDIRECT, SendMessageReason.NEW_MAIL, "bob@mail.example"));
    }
}
