/*
 * Holds a folder id and the password typed for it, both final and Serializable;
 * MailboxContext.getFolderLoginParams returns them per folder.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/** The password given for a password-protected folder. */
public class FolderLoginParams implements Serializable {

    private final long folderId;
    private final String password;

    public FolderLoginParams(long folderId, String password) {
        this.folderId = folderId;
        this.password = password;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getPassword() {
        return password;
    }
}
