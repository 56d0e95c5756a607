package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.EntityReferenceFactory;

/**
 * A folder shown as one item of the inbox list; one row per folder and account, identified by the
 * folder's id.
 */
@DatabaseTable(tableName = MetaThread.TABLE_NAME)
public class MetaThread implements ContentItem<Long>, Serializable {

    public static final String TABLE_NAME = "meta_thread";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "account")
    private String account;

    @DatabaseField(columnName = "folder_id")
    private long folderId;

    /** The date of the folder's last letter. */
    @DatabaseField(columnName = "last")
    private long last;

    /** Unread letters of the folder. */
    @DatabaseField(columnName = "new_emails_count")
    private int newEmailsCount;

    public int getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(int generatedId) {
        this.generatedId = generatedId;
    }

    @Override
    public Long getId() {
        return folderId;
    }

    @Override
    public void setId(Long id) {
        folderId = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public int getNewEmailsCount() {
        return newEmailsCount;
    }

    public void setNewEmailsCount(int newEmailsCount) {
        this.newEmailsCount = newEmailsCount;
    }

    @Override
    public <T> T acceptVisitor(EntityReferenceFactory<T> visitor) {
        return visitor.visitMetaThread(this);
    }
}
