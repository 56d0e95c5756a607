/*
 * Names one folder and one kind of entity, letters or threads, together with their ids and whether
 * newsletters are among them. The two static makers fix the kind. The id getters then hand the ids
 * out under the matching kind only, so callers such as checkSpamSenderInAddressbook can pass both
 * arrays knowing that one of them is always empty.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.content.impl.CommonDataManager;

/** The letters or threads of a folder that an edit of the user acts on. */
public class EditorFactory implements Serializable {

    private static final long serialVersionUID = -1372569270617937641L;
    /**
     * One shared empty array, returned for whichever kind was not chosen.
     */
    private static final String[] NONE = new String[0];

    private final MailEntityType entity;
    private final long folderId;
    private final boolean newsletters;
    private final String[] ids;

    /**
     * Called only from forMessages and forThreads, so entity is always MESSAGE or THREAD, never
     * META_THREAD.
     */
    private EditorFactory(MailEntityType entity, long folderId, boolean newsletters, String[] ids) {
        this.entity = entity;
        this.folderId = folderId;
        this.newsletters = newsletters;
        this.ids = ids;
    }

    public static EditorFactory forMessages(long folderId, boolean newsletters, String... ids) {
        return new EditorFactory(MailEntityType.MESSAGE, folderId, newsletters, ids);
    }

    public static EditorFactory forThreads(long folderId, boolean newsletters, String... ids) {
        return new EditorFactory(MailEntityType.THREAD, folderId, newsletters, ids);
    }

    public MailEntityType getEntity() {
        return entity;
    }

    /**
     * Always a single folder: the one given at creation.
     */
    public Collection<Long> getFolders() {
        return Collections.singletonList(folderId);
    }

    public boolean hasNewsletters() {
        return newsletters;
    }

    /**
     * For example, forThreads(5, false, "a", "b") gives an empty array here and ["a", "b"] from
     * getThreadsIds.
     */
    public String[] getMailsIds() {
        return entity == MailEntityType.MESSAGE ? ids : NONE;
    }

    public String[] getThreadsIds() {
        return entity == MailEntityType.THREAD ? ids : NONE;
    }

    /** Which senders of the letters the address book holds, for marking them as spam. */
    public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessHolder holder,
                                             DataManager.AccessCallback<DataManager.CheckSendersCallback> callback,
                                             ProgressDetachable<?, GetEmailsInAddressbookCmd.ProgressData> progress) throws AccessibilityException {
        dataManager.checkSendersInAddressBook(holder, getMailsIds(), getThreadsIds(), callback, progress);
    }
}
