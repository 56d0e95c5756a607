/*
 * Static entry points for outgoing mail. send stores the letter and its attachments through the
 * database helper's DAOs. sendFromOutbox then picks the IMAP or HTTP send command by the account's
 * data, runs it on the arbiter and observes the result on the main thread. An OK result deletes
 * the letter and its attachments through remove. sendOutdated and discardOutdated both go through
 * handleOutdated, which fetches the data manager's outdated letters and either resends or removes
 * each one. Database failures surface as IllegalStateException.
 */
package ru.pelraro.logic.sendmessage;

import android.accounts.Account;
import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.arbiter.SimpleObserver;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.imap.ImapSendCommandFactory;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.data.transport.HttpTransport;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.utils.Locator;

/**
 * Sends the letters the write screen puts into the outbox, each leaving it once the server took it;
 * and does what the user chose for the current account's letters that have waited there longer than
 * the configuration's outdated period: sends them now, or drops them.
 */
public final class SendMailService {

    private SendMailService() {
    }

    public static void sendOutdated(Context context) {
        // Only the application context is passed on, since the observers below hold on to it until
        // the lookup and the sends end.
        handleOutdated(context.getApplicationContext(), true);
    }

    public static void discardOutdated(Context context) {
        handleOutdated(context.getApplicationContext(), false);
    }

    private static void handleOutdated(final Context context, final boolean send) {
        final CommonDataManager dataManager = CommonDataManager.from(context);
        final MailboxContext mailboxContext = dataManager.getMailboxContext();
        // With no current mailbox, nothing is sent or dropped, and the outdated letters are not
        // even looked up.
        if (mailboxContext == null) {
            return;
        }
        dataManager.getOutdatedSendingMessages().observe(CommandContext.mainThread(), new SimpleObserver<List<SendMessagePersistParamsImpl>>() {
            @Override
            public void onDone(List<SendMessagePersistParamsImpl> letters) {
                // An empty list does nothing. Each letter is resent or removed on its own, and
                // resends carry no observer.
                for (final SendMessagePersistParamsImpl letter : letters) {
                    if (send) {
                        sendFromOutbox(context, mailboxContext, letter, null);
                    } else {
                        remove(context, letter);
                    }
                }
            }
        });
    }

    /**
     * Puts the letter, with its files, into the outbox and sends it; the observer is told the send's
     * result.
     */
    public static void send(Context context, MailboxContext mailboxContext, SendMessagePersistParamsImpl letter,
                            SimpleObserver<Object> observer) {
        DatabaseHelper db = Locator.locate(context, DatabaseHelper.class);
        try {
            // The attachments are taken into a new list before the letter row is created, and each
            // one is then created through its own DAO.
            List<AttachPersistInfo> files = new ArrayList<>(letter.getAttachments());
            db.getDao(SendMessagePersistParamsImpl.class).create(letter);
            for (AttachPersistInfo file : files) {
                db.getDao(AttachPersistInfo.class).create(file);
            }
            // Refreshing reloads the letter from its stored row before it is sent.
            db.getDao(SendMessagePersistParamsImpl.class).refresh(letter);
        } catch (SQLException e) {
            // Any SQL failure stops the call before sending and reaches the caller as an unchecked
            // exception.
            throw new IllegalStateException("Unable to put the letter into the outbox", e);
        }
        sendFromOutbox(context.getApplicationContext(), mailboxContext, letter, observer);
    }

    /**
     * Sends a letter of the outbox: an account with IMAP servers through them, any other through
     * the mail API. Once the server took it, it leaves the outbox.
     */
    private static void sendFromOutbox(final Context context, MailboxContext mailboxContext,
                                       final SendMessagePersistParamsImpl letter, final SimpleObserver<Object> observer) {
        // The letter's login names the account whose user data decides the transport.
        Account account = new Account(letter.getLogin(), "com.my.mail");
        // The account's "imap_host" user data chooses the path: any value sends through the IMAP
        // command, and a missing one sends through the HTTP transport's command.
        MailboxCommand command = Authenticator.getAccountManagerWrapper(context).getUserData(account, "imap_host") != null
                ? new ImapSendCommandFactory().createSendCommand(context, mailboxContext, letter, null)
                : Locator.locate(context, HttpTransport.class).createSendCommand(context, mailboxContext, letter, null);
        command.execute(Locator.locate(context, ArbiterContext.class))
                .observe(CommandContext.mainThread(), new SimpleObserver<Object>() {
                    @Override
                    public void onDone(Object result) {
                        // Only an OK status removes the letter; any other result leaves it stored.
                        if (result instanceof CommandStatus.OK) {
                            remove(context, letter);
                        }
                        // The caller's observer gets every result, OK or not, after any removal.
                        if (observer != null) {
                            observer.onDone(result);
                        }
                    }
                });
    }

    private static void remove(Context context, SendMessagePersistParamsImpl letter) {
        try {
            // The attachment rows are deleted before the letter's row, through the same located
            // helper.
            Locator.locate(context, DatabaseHelper.class).getDao(AttachPersistInfo.class).delete(letter.getAttachments());
            Locator.locate(context, DatabaseHelper.class).getDao(SendMessagePersistParamsImpl.class).delete(letter);
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to drop the letter from the outbox", e);
        }
    }
}
