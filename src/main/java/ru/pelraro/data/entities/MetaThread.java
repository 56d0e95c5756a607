/*
 * Stores one inbox item that stands for a whole folder of an account. It keeps the folder's last
 * date, last letter id, unread count, and short lists of its latest sender domains and senders.
 * The row key is generated by the database, but getId and setId use the folder id, so as a
 * ContentItem the item is known by its folder. Both lists are saved by Java serialization, each
 * into one column, which is why LastSender is Serializable with a fixed serialVersionUID.
 * acceptVisitor sends the item to the factory's visitMetaThread.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.EntityReferenceFactory;

/**
 * A folder shown as one item of the inbox list; one row per folder and account, identified by the
 * folder's id.
 */
@DatabaseTable(tableName = MetaThread.TABLE_NAME)
public class MetaThread implements ContentItem<Long>, Serializable {

    public static final String TABLE_NAME = "meta_thread";

    /**
     * Only the database key; getId and setId never use it.
     */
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

    /** The id of the folder's last letter. */
    @DatabaseField(columnName = "last_message_id")
    private String lastMessageId;

    /** The domains of the folder's last senders, the latest first. */
    @DatabaseField(columnName = "last_domains", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> lastDomains = new ArrayList<>();

    /** The folder's last senders, each with whether it has unread letters. */
    @DatabaseField(columnName = "last_senders", dataType = DataType.SERIALIZABLE)
    private ArrayList<LastSender> lastSenders = new ArrayList<>();

    public int getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(int generatedId) {
        this.generatedId = generatedId;
    }

    @Override
    public Long getId() {
        // Returns the boxed folder id; for example, a row for folder 5 with generated key 12 has
        // getId 5.
        return folderId;
    }

    @Override
    public void setId(Long id) {
        // Unboxes the id, so passing null throws NullPointerException.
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

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public List<String> getLastDomains() {
        // Returns the stored list itself, so changes made through it change this entity.
        return lastDomains;
    }

    public void setLastDomains(List<String> lastDomains) {
        // Copies into a new ArrayList, so the field keeps a Serializable type and later changes to
        // the caller's list do not leak in; a null list throws.
        this.lastDomains = new ArrayList<>(lastDomains);
    }

    public List<LastSender> getLastSenders() {
        return lastSenders;
    }

    public void setLastSenders(List<LastSender> lastSenders) {
        this.lastSenders = new ArrayList<>(lastSenders);
    }

    @Override
    public <T> T acceptVisitor(EntityReferenceFactory<T> visitor) {
        return visitor.visitMetaThread(this);
    }

    /** A sender of the folder's last letters (by its domain), the subject of its last letter and whether it has unread ones. */
    public static class LastSender implements Serializable {

        /**
         * Fixed so that lists already stored by serialization can still be read after compatible
         * changes to this class.
         */
        private static final long serialVersionUID = 6270385126013947117L;

        private final String name;
        private final String subject;
        private final boolean unread;

        public LastSender(String name, String subject, boolean unread) {
            this.name = name;
            this.subject = subject;
            this.unread = unread;
        }

        public String getName() {
            return name;
        }

        public String getSubject() {
            return subject;
        }

        public boolean isUnread() {
            return unread;
        }
    }
}
