package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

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
