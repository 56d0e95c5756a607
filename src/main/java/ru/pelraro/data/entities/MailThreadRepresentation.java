/*
 * Stores how one thread looks in one folder: folder counts, the last letter's date, sender and id,
 * and a foreign key to the MailThread that ORMLite fills in when the row loads. The same object
 * also moves between screens as a Parcelable. Only the thread's server id and account, the folder
 * and a few display fields are written, and the creator builds a bare MailThread to hold the id
 * and account. getId and setId map straight to the generated key, so this item's ContentItem id is
 * its database row number. isUnread joins an in-memory flag with the stored unread count.
 */
package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.EntityReferenceFactory;

/**
 * A thread as one folder shows it; mail_thread holds the thread's generated id, and the thread is
 * read back with the row.
 */
@DatabaseTable(tableName = MailThreadRepresentation.TABLE_NAME)
public class MailThreadRepresentation implements ContentItem<Integer>, Serializable, Parcelable {

    public static final String TABLE_NAME = "mail_thread_representation";

    /**
     * Serves as both the table key and the getId/setId value; it stays 0 until the row is
     * inserted.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "folder_id")
    private long folderId;

    /**
     * The column holds the thread's generated key; foreignAutoRefresh makes ORMLite read the whole
     * MailThread each time this row is read.
     */
    @DatabaseField(columnName = "mail_thread", foreign = true, foreignAutoRefresh = true)
    private MailThread mailThread;

    /** The date of the thread's last letter in the folder. */
    @DatabaseField(columnName = "last")
    private long last;

    /** How many of the thread's letters lie in this folder. */
    @DatabaseField(columnName = "messages_count")
    private int messagesCount;

    /** The address that observers of an account's threads are told of changes by. */
    public static Uri getContentUri(String account) {
        // The account is Uri-encoded so a login stays a single path segment; for example, account
        // a@b gives .../mail_thread_representation/a%40b.
        return Uri.parse("content://com.my.mailbox.content/" + TABLE_NAME + "/" + Uri.encode(account));
    }

    /** The sender of the thread's last letter in the folder. */
    @DatabaseField(columnName = "from_full")
    private String from;

    @DatabaseField(columnName = "last_message_id")
    private String lastMessageId;

    @DatabaseField(columnName = "unread_count")
    private int unreadCount;

    @DatabaseField(columnName = "is_newsletter")
    private boolean newsletter;

    /** Local changes not yet sent to the server, as MailMessage's. */
    @DatabaseField(columnName = "changes")
    private int changes;

    /** The payment metas of the thread's letter, as MailMessage's. */
    @DatabaseField(columnName = "payments_meta")
    private String mailPaymentsMeta = "[]";

    public String getMailPaymentsMeta() {
        return mailPaymentsMeta;
    }

    public void setMailPaymentsMeta(String mailPaymentsMeta) {
        this.mailPaymentsMeta = mailPaymentsMeta;
    }

    public int getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(int generatedId) {
        this.generatedId = generatedId;
    }

    @Override
    public Integer getId() {
        return generatedId;
    }

    @Override
    public void setId(Integer id) {
        generatedId = id;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public MailThread getMailThread() {
        return mailThread;
    }

    public void setMailThread(MailThread mailThread) {
        this.mailThread = mailThread;
    }

    /** The server's id of the thread. */
    public String getMailThreadId() {
        // Returns null when no thread is attached, so writeToParcel writes a null string instead
        // of failing.
        return mailThread != null ? mailThread.getId() : null;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    @Override
    public <T> T acceptVisitor(EntityReferenceFactory<T> visitor) {
        return visitor.visitThreadRepresentation(this);
    }
    /** The subject of the thread. */
    @DatabaseField(columnName = "subject")
    private String subject;
    /**
     * Neither flag has a column, so they live only in memory and in the parcel; a row read from
     * the database starts with both false.
     */
    private boolean flagged;
    private boolean unread;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isUnread() {
        // True if the flag is set or the stored count is above zero. For example, unreadCount 2
        // with unread false still reads as unread, and setUnread(false) cannot clear that.
        return unread || unreadCount > 0;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /** The date of the thread's last letter in the folder. */
    public void setDate(Date date) {
        // Stores epoch milliseconds in last, so values passed to setLast are read in the same
        // unit; a null date throws.
        last = date.getTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The thread as a screen is started with: its server id and account, and what its list showed. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel exactly, so a new field has to
        // go in at the same position in both.
        dest.writeString(getMailThreadId());
        dest.writeString(mailThread != null ? mailThread.getAccountName() : null);
        dest.writeLong(folderId);
        dest.writeString(subject);
        dest.writeInt(flagged ? 1 : 0);
        // Writes the combined isUnread, not the raw flag, so after a round trip unreadCount is
        // gone but unread is still true if the count was positive.
        dest.writeInt(isUnread() ? 1 : 0);
        dest.writeLong(last);
        dest.writeInt(messagesCount);
        dest.writeString(lastMessageId);
    }

    public static final Creator<MailThreadRepresentation> CREATOR = new Creator<MailThreadRepresentation>() {
        @Override
        public MailThreadRepresentation createFromParcel(Parcel source) {
            // A bare thread holding only the id and account; its generated key stays 0 and it has
            // no representations.
            MailThread thread = new MailThread();
            thread.setId(source.readString());
            thread.setAccountName(source.readString());
            MailThreadRepresentation representation = new MailThreadRepresentation();
            representation.setMailThread(thread);
            // Fields are set directly in the order writeToParcel wrote them. unreadCount, from,
            // newsletter, changes and the payment meta are not carried and keep their defaults.
            representation.folderId = source.readLong();
            representation.subject = source.readString();
            representation.flagged = source.readInt() == 1;
            representation.unread = source.readInt() == 1;
            representation.last = source.readLong();
            representation.messagesCount = source.readInt();
            representation.lastMessageId = source.readString();
            return representation;
        }

        @Override
        public MailThreadRepresentation[] newArray(int size) {
            return new MailThreadRepresentation[size];
        }
    };
}
