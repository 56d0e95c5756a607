/*
 * Holds the contacts' email addresses. load asks the server with ContactsRequest for the active
 * mailbox and, on success, replaces the list and runs the callback. getEmails hands out the list
 * itself.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.logic.cmd.ContactsRequest;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;

/** The current account's address book as the server has it: the addresses of its contacts. */
public class AddressBookHelper {

    private final Context context;
    /**
     * A copy-on-write list, so callers can iterate it while a load replaces its contents.
     */
    private final List<String> emails = new CopyOnWriteArrayList<>();

    AddressBookHelper(Context context) {
        this.context = context;
    }

    /** Asks the server for the book; its addresses are here once it answers, then the runnable (if any) runs. */
    public void load(final Runnable onLoaded) {
        CommonDataManager dataManager = CommonDataManager.from(context);
        MailboxContext mailbox = dataManager.getMailboxContext();
        // Without an active mailbox nothing is requested and onLoaded never runs.
        if (mailbox == null) {
            return;
        }
        dataManager.runCommand(new ContactsRequest(context, mailbox), new CommandObserver() {
            @Override
            public <T> void onCommandExecuted(BaseMailCommand<?, T> command, T result) {
                // When the request fails, the old addresses stay and onLoaded isn't run.
                if (NetworkCommand.statusOK(result)) {
                    emails.clear();
                    for (Object contact : (List<?>) ((CommandStatus<?>) result).getData()) {
                        // Each contact is parsed from its string, and only the address is kept.
                        emails.add(new ParsedAddress((String) contact).getEmail());
                    }
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                }
            }
        });
    }

    public List<String> getEmails() {
        return emails;
    }
}
