package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;

/** The app's access to the mail of its accounts. */
public interface DataManager {

    /** The mailbox of the current account, or null while there is no account. */
    MailboxContext getMailboxContext();

    List<MailboxProfile> getMailboxProfiles();

    /** The folder of the profile's account (of the current account when null), or null. */
    MailBoxFolder findFolderById(AccessHolder accessHolder, long folderId, MailboxProfile profile);
}
