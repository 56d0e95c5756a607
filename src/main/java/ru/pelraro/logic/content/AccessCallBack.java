package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailBoxFolder;

/** Runs an access to the mailbox's data and is told when it was denied. */
public interface AccessCallBack {

    /** The folder the access needs was not opened (its password was not entered). */
    void onFolderAccessDenied(AccessCallBack owner, MailBoxFolder newFolder);
}
