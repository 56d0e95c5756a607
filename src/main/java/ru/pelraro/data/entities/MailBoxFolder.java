package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A folder of an account; _id is the server's folder id, unique only together with the account.
 */
@DatabaseTable(tableName = MailBoxFolder.TABLE_NAME)
public class MailBoxFolder implements Serializable {

    public static final String TABLE_NAME = "folder";

    /** The inbox, the folder whose list shows the meta threads. */
    public static final long FOLDER_ID_INBOX = 0;

    @DatabaseField(columnName = "id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "_id")
    private long id;

    @DatabaseField(columnName = "account")
    private String accountName;

    @DatabaseField(columnName = "messages_count")
    private int messagesCount;

    /** The folder is shown only after its password is entered. */
    @DatabaseField(columnName = "access_restricted")
    private boolean accessRestricted;

    public static boolean isIncoming(long folderId) {
        return folderId == FOLDER_ID_INBOX;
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
        id = json.getLong(0);
        name = json.getString(1);
        parentId = json.getLong(2);
        unreadCount = json.getInt(3);
        messagesCount = json.getInt(4);
        accessRestricted = json.getInt(5) == 1;
    }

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

    public boolean isAccessRestricted() {
        return accessRestricted;
    }

    public void setAccessRestricted(boolean accessRestricted) {
        this.accessRestricted = accessRestricted;
    }
}
