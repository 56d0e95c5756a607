/*
 * Describes a mail folder both as an ORMLite row and as a set of static helpers on folder ids. The
 * constants name the server's system folders, the device-side outbox, the app-made virtual folders
 * with negative ids, and the meta folders. The static predicates compare an id, or a
 * BaseMailFolder's id, against them, so callers can classify a folder without loading its row.
 * Rows come from the legacy API's JSON array or from the setters. The instance getters serve the
 * BaseMailFolder interface.
 */
package ru.pelraro.data.entities;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.my.mail.R;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.logic.content.BaseMailFolder;

/**
 * A folder of an account; _id is the server's folder id, unique only together with the account.
 */
@DatabaseTable(tableName = MailBoxFolder.TABLE_NAME)
public class MailBoxFolder implements Serializable, BaseMailFolder {

    public static final String TABLE_NAME = "folder";

    /** The inbox, the folder whose list shows the meta threads. */
    public static final long FOLDER_ID_INBOX = 0;
    public static final long FOLDER_ID_SPAM = 950;
    public static final long FOLDER_ID_SENT = 500000;
    public static final long FOLDER_ID_DRAFTS = 500001;
    public static final long FOLDER_ID_TRASH = 500002;
    public static final long FOLDER_ID_ARCHIVE = 500005;
    /** The letters waiting to be sent, kept on the device. */
    public static final long FOLDER_ID_OUTBOX = -1;
    /** Folders the app makes from the letters of others: the flagged, unread and attached ones. */
    public static final long FOLDER_ID_VIRTUAL_FLAGGED = -2;
    public static final long FOLDER_ID_VIRTUAL_UNREAD = -3;
    public static final long FOLDER_ID_VIRTUAL_WITH_ATTACHMENTS = -4;
    /** Meta folders: the inbox's newsletters grouped by kind, shown as meta threads in the inbox. */
    public static final long FOLDER_ID_META_MAILINGS = 5001;
    public static final long FOLDER_ID_META_SOCIALS = 5002;
    public static final long FOLDER_ID_META_DISCOUNTS = 5003;


    /**
     * The database assigns this row key. The folder's server id is the separate _id column, so
     * lookups use that together with the account.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "_id")
    private long id;

    /**
     * The JSON constructor does not fill this, so the caller sets it before storing the folder.
     */
    @DatabaseField(columnName = "account")
    private String accountName;

    @DatabaseField(columnName = "messages_count")
    private int messagesCount;

    /** The folder is shown only after its password is entered. */
    @DatabaseField(columnName = "access_restricted")
    private boolean accessRestricted;

    /** The name the app gives the folder of the id (the inbox's), or null for a folder it names not. */
    public static String getName(Context context, long folderId) {
        // Only the inbox gets a localized name here, and every other id, spam and sent included,
        // yields null.
        return folderId == FOLDER_ID_INBOX ? context.getString(R.string.folder_inbox) : null;
    }

    public static boolean isIncoming(long folderId) {
        // The incoming check is the inbox id alone, so spam and the meta folders do not count.
        return folderId == FOLDER_ID_INBOX;
    }

    public static boolean isIncoming(BaseMailFolder folder) {
        return isIncoming(folder.getId());
    }

    /**
     * Each predicate compares the folder's id alone and not its account, so folders of different
     * accounts with the same id give the same answer.
     */
    public static boolean isSpam(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_SPAM;
    }

    public static boolean isSent(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_SENT;
    }

    public static boolean isDraft(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_DRAFTS;
    }

    public static boolean isTrash(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_TRASH;
    }

    public static boolean isAllMail(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_ARCHIVE;
    }

    public static boolean isVirtualFlagged(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_VIRTUAL_FLAGGED;
    }

    public static boolean isVirtualUnread(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_VIRTUAL_UNREAD;
    }

    public static boolean isVirtualWithAttachments(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_VIRTUAL_WITH_ATTACHMENTS;
    }

    public static boolean isDiscounts(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_META_DISCOUNTS;
    }

    public static boolean isMailings(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_META_MAILINGS;
    }

    public static boolean isSocials(BaseMailFolder folder) {
        return folder.getId() == FOLDER_ID_META_SOCIALS;
    }

    public static boolean isOutbox(BaseMailFolder folder) {
        return isOutbox(folder.getId());
    }

    public static boolean isOutbox(long folderId) {
        return folderId == FOLDER_ID_OUTBOX;
    }

    /** A folder of the letters of other folders, whatever folder they are in. */
    public static boolean isVirtual(long folderId) {
        // Covers only the three negative virtual ids, so the outbox is not virtual even though its
        // id is also negative.
        return folderId == FOLDER_ID_VIRTUAL_FLAGGED || folderId == FOLDER_ID_VIRTUAL_UNREAD
                || folderId == FOLDER_ID_VIRTUAL_WITH_ATTACHMENTS;
    }

    public static boolean isMetaFolder(long folderId) {
        // True for the three meta ids 5001 to 5003, and isSystem counts them as well.
        return folderId == FOLDER_ID_META_MAILINGS || folderId == FOLDER_ID_META_SOCIALS
                || folderId == FOLDER_ID_META_DISCOUNTS;
    }

    /** The folder's name in the analytics events. */
    public static String getStatisticName(long folderId) {
        // The checks run in order and unmatched ids fall through to "Custom". The archive, the
        // outbox and the virtual folders therefore all report "Custom", and any meta folder
        // reports "MetaThread".
        if (folderId == FOLDER_ID_INBOX) {
            return "Inbox";
        } else if (folderId == FOLDER_ID_SPAM) {
            return "Spam";
        } else if (folderId == FOLDER_ID_SENT) {
            return "Sent";
        } else if (folderId == FOLDER_ID_DRAFTS) {
            return "Drafts";
        } else if (folderId == FOLDER_ID_TRASH) {
            return "Trash";
        } else if (isMetaFolder(folderId)) {
            return "MetaThread";
        }
        return "Custom";
    }

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "parent")
    private long parentId;

    @DatabaseField(columnName = "unread")
    private int unreadCount;

    public MailBoxFolder() {
    }

    /**
     * A folder of the legacy API's folder list: [id, name, parent id, unread, messages, 1 when
     * password-protected].
     */
    public MailBoxFolder(JSONArray json) throws JSONException {
        // Elements are read by position. A missing element, or one of the wrong type, makes the
        // getter throw a JSONException, which the constructor passes on.
        id = json.getLong(0);
        name = json.getString(1);
        parentId = json.getLong(2);
        unreadCount = json.getInt(3);
        messagesCount = json.getInt(4);
        // Only exactly 1 restricts access, and 0 or any other number leaves the folder open.
        accessRestricted = json.getInt(5) == 1;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /** A folder inside another; a top-level folder's parent is -1. */
    public boolean isSubFolder() {
        // Compares with -1, not with the inbox id 0. A folder whose parent is 0 therefore counts
        // as a subfolder, and so does one made by the no-argument constructor until its parent is
        // set.
        return parentId != -1;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    @Override
    public boolean isAccessRestricted() {
        return accessRestricted;
    }

    public void setAccessRestricted(boolean accessRestricted) {
        this.accessRestricted = accessRestricted;
    }

    /** Another name of {@link #getUnreadCount()}. */
    public int getUnreadMessagesCount() {
        return unreadCount;
    }

    /** A folder of the mail service's own (inbox, spam, sent, drafts, trash, archive) or the app's; the user makes the others. */
    public boolean isSystem() {
        // Since && binds tighter than ||, the range test groups on its own. It accepts every id
        // from 500000 to 500005, so 500003 counts as system though no constant names it. Any
        // negative id counts too, such as the outbox and the virtual folders, as do the meta ids
        // and spam's 950. A user folder such as 12 gives false.
        return id == FOLDER_ID_INBOX || id == FOLDER_ID_SPAM || id >= FOLDER_ID_SENT && id <= FOLDER_ID_ARCHIVE || id < 0 || isMetaFolder(id);
    }
}
