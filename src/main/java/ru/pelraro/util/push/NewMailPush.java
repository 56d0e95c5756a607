/*
 * Stores each new-mail push as a row of the new_mail_push table through ORMLite, which maps each
 * annotated field to its named column. PushReceiver builds it from the push's string extras and
 * turns it into a MailMessage; the class itself only holds values, with getters and no setters.
 */
package ru.pelraro.util.push;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * A push notification of a new letter.
 */
@DatabaseTable(tableName = "new_mail_push")
public class NewMailPush implements Serializable {

    /**
     * Assigned by the database on insert; no getter exposes it.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "message_id")
    private String messageId;

    /**
     * Zero when the push omitted the folder id or sent a non-numeric one.
     */
    @DatabaseField(columnName = "folder_id")
    private long folderId;

    /** The login of the account the letter came to. */
    @DatabaseField(columnName = "profile_id")
    private String profileId;

    @DatabaseField(columnName = "thread_id")
    private String threadId;

    /** When the letter came, in milliseconds. */
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    @DatabaseField(columnName = "sender")
    private String sender;

    @DatabaseField(columnName = "subject")
    private String subject;

    @DatabaseField(columnName = "snippet")
    private String snippet;

    /**
     * True only when the push's has_attachments extra was exactly the string true.
     */
    @DatabaseField(columnName = "has_attachments")
    private boolean hasAttachments;

    @DatabaseField(columnName = "category")
    private MailItemTransactionCategory mailCategory;

    /**
     * ORMLite needs a no-argument constructor to build objects from the rows it reads.
     */
    public NewMailPush() {
    }

    public NewMailPush(String messageId, long folderId, String profileId, String threadId, long timestamp, String sender,
                       String subject, String snippet, boolean hasAttachments, MailItemTransactionCategory mailCategory) {
        this.messageId = messageId;
        this.folderId = folderId;
        this.profileId = profileId;
        this.threadId = threadId;
        this.timestamp = timestamp;
        this.sender = sender;
        this.subject = subject;
        this.snippet = snippet;
        this.hasAttachments = hasAttachments;
        this.mailCategory = mailCategory;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getThreadId() {
        return threadId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean hasAttachments() {
        return hasAttachments;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mailCategory;
    }
}
