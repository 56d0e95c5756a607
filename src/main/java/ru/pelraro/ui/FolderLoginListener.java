/*
 * Callbacks for the three ways a folder password prompt can end: opened, refused or cancelled.
 */
package ru.pelraro.ui;

import ru.pelraro.data.entities.MailBoxFolder;

/** Told how the login to a password-protected folder ended. */
public interface FolderLoginListener {

    void onFolderLoginCompleted(MailBoxFolder folder);

    void onFolderLoginDenied();

    void onFolderLoginCancelled(MailBoxFolder folder);
}
