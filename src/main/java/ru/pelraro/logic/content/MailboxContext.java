package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * The mailbox a piece of work is done for: its account's profile and what was entered to open its
 * restricted folders.
 */
public interface MailboxContext {

    MailboxProfile getProfile();

    /** Whether the feature is on for the mailbox. */
    default boolean isFeatureSupported(ContentFeature feature, Context[] contexts) {
        return CommonDataManager.from(contexts[0]).isFeatureSupported(feature, contexts);
    }

    /** What was entered to open the folder, or null when nothing was. */
    FolderLoginParams getFolderLoginParams(long folderId);
}
