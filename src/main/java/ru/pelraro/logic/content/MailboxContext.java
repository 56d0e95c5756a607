package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * The mailbox a piece of work is done for: its account's profile and what was entered to open its
 * restricted folders.
 */
public interface MailboxContext {

    MailboxProfile getProfile();

    /** What was entered to open the folder, or null when nothing was. */
    FolderLoginParams getFolderLoginParams(long folderId);
}
