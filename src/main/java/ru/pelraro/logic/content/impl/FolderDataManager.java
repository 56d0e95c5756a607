/*
 * Extends the base mailbox context built from a profile with a map from folder id to the login
 * parameters made from the last password saved for that folder. Reading a folder with no saved
 * entry gives null, and saving again for the same id replaces the earlier parameters.
 */
package ru.pelraro.logic.content.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.FolderLoginParams;

/**
 * The mailbox context of an account, keeping the passwords entered for its restricted folders while
 * it lives.
 */
public class FolderDataManager extends BaseMailboxContext {

    /**
     * The concurrent map lets different threads read and write entries without a lock; it accepts
     * no null keys or values, and the long ids are boxed.
     */
    private final Map<Long, FolderLoginParams> folderLogins = new ConcurrentHashMap<>();

    public FolderDataManager(MailboxProfile profile) {
        super(profile);
    }

    @Override
    public FolderLoginParams getFolderLoginParams(long folderId) {
        return folderLogins.get(folderId);
    }

    /** Forgets the password entered for the folder, so that it stays locked unless the new login succeeds. */
    public void prepareFolderLogin(long folderId) {
        folderLogins.remove(folderId);
    }

    public void saveFolderPassword(long folderId, String password) {
        folderLogins.put(folderId, new FolderLoginParams(folderId, password));
    }
}
