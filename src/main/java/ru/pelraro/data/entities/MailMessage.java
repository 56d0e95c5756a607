package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.EntityReferenceFactory;

/**
 * A letter of an account. Rows are keyed by a generated id; the server's id (_id) is unique only
 * together with the account.
 */
@DatabaseTable(tableName = MailMessage.TABLE_NAME)
public class MailMessage implements ContentItem<String>, Serializable {

    public static final String TABLE_NAME = "mail_message";

    @DatabaseField(columnName = "id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "_id")
    private String id;

    @DatabaseField(columnName = "account")
    private String accountName;

    @DatabaseField(columnName = "mFolder")
    private long folderId;

    @DatabaseField(columnName = "mail_thread_id")
    private String mailThreadId;

    @DatabaseField(columnName = "date")
    private long date;

    @DatabaseField(columnName = "subject")
    private String subject;

    /** The address that observers of an account's letters are told of changes by. */
    public static Uri getContentUri(String account) {
        return Uri.parse("content://com.my.mailbox.content/" + TABLE_NAME + "/" + Uri.encode(account));
    }

    public int getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(int generatedId) {
        this.generatedId = generatedId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getMailThreadId() {
        return mailThreadId;
    }

    public void setMailThreadId(String mailThreadId) {
        this.mailThreadId = mailThreadId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public <T> T acceptVisitor(EntityReferenceFactory<T> visitor) {
        return visitor.visitMessage(this);
    }
}
