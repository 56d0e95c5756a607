/*
 * Lets work done for one account ask for its profile, for folder passwords entered earlier, and
 * whether a feature is offered and turned on; MailboxContextUtil, MailboxAuth and
 * MailboxContextHelper read the login and credentials from its profile.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.MailCommandFactory;

/**
 * The mailbox a piece of work is done for: its account's profile and what was entered to open its
 * restricted folders.
 */
public interface MailboxContext {

    MailboxProfile getProfile();

    /** What was entered to open the folder, or null when nothing was. */
    FolderLoginParams getFolderLoginParams(long folderId);

    /** Whether the mailbox's account offers the feature. */
    boolean isAvailable(ContentFeature feature);

    /** Whether the feature is on for the mailbox: its account offers it and the configuration turns it on. */
    boolean isFeatureSupported(ContentFeature feature, Context... contexts);

    /** Makes the commands that change the mailbox's letters. */
    default MailCommandFactory getCommandFactory() {
        // Builds a new factory on each call unless an implementation overrides it.
        return new MailCommandFactory();
    }
}
