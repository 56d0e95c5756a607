package ru.pelraro.logic.sendmessage;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.arbiter.SimpleObserver;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.data.transport.HttpTransport;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.Locator;

/**
 * Does what the user chose for the current account's letters that have waited in the outbox longer
 * than the configuration's outdated period: sends them now, each leaving the outbox once the server
 * took it, or drops them.
 */
public final class SendMailService {

    private SendMailService() {
    }

    public static void sendOutdated(Context context) {
        handleOutdated(context.getApplicationContext(), true);
    }

    public static void discardOutdated(Context context) {
        handleOutdated(context.getApplicationContext(), false);
    }

    private static void handleOutdated(final Context context, final boolean send) {
        final CommonDataManager dataManager = CommonDataManager.from(context);
        final MailboxContext mailboxContext = dataManager.getMailboxContext();
        if (mailboxContext == null) {
            return;
        }
        dataManager.getOutdatedSendingMessages().observe(CommandContext.mainThread(), new SimpleObserver<List<SendMessagePersistParamsImpl>>() {
            @Override
            public void onDone(List<SendMessagePersistParamsImpl> letters) {
                for (final SendMessagePersistParamsImpl letter : letters) {
                    if (send) {
                        Locator.locate(context, HttpTransport.class).createSendCommand(context, mailboxContext, letter, null)
                                .execute(Locator.locate(context, ArbiterContext.class))
                                .observe(CommandContext.mainThread(), new SimpleObserver<Object>() {
                                    @Override
                                    public void onDone(Object result) {
                                        if (result instanceof CommandStatus.OK) {
                                            remove(context, letter);
                                        }
                                    }
                                });
                    } else {
                        remove(context, letter);
                    }
                }
            }
        });
    }

    private static void remove(Context context, SendMessagePersistParamsImpl letter) {
        try {
            Locator.locate(context, DatabaseHelper.class).getDao(SendMessagePersistParamsImpl.class).delete(letter);
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to drop the letter from the outbox", e);
        }
    }
}
