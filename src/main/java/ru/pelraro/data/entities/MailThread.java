/*
 * Holds one mail thread of an account as a row of mail_thread. The database generates the int key,
 * and the server's thread id sits in the _id column. addRepresentation sets each representation's
 * back-reference before adding it to the in-memory list, so a representation saved after that
 * carries this thread's generated key. getRepresentationByFolder looks a folder's representation
 * up in that same list. acceptVisitor hands the thread to the factory's visitThread, so callers
 * get a reference without checking the type.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.EntityReferenceFactory;

/**
 * A thread of an account. Its representations (one per folder holding its letters) are rows of
 * their own that point at the thread's generated id; the list here is what the thread was built
 * with and is not read back with it.
 */
@DatabaseTable(tableName = MailThread.TABLE_NAME)
public class MailThread implements ContentItem<String>, Serializable {

    public static final String TABLE_NAME = "mail_thread";

    /**
     * The table's primary key, filled in by the database on insert; a representation's foreign key
     * stores this value, not the server id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int generatedId;

    /**
     * The server's thread id, which getId and setId use; it is a plain column, so nothing here
     * keeps it unique.
     */
    @DatabaseField(columnName = "_id")
    private String id;

    @DatabaseField(columnName = "account")
    private String accountName;

    /** How many letters the thread holds on the server. */
    @DatabaseField(columnName = "actual_messages_count")
    private int actualMessagesCount;

    /** The latest snooze date of the thread's letters, 0 when none is snoozed. */
    @DatabaseField(columnName = "snooze_date")
    private long snoozeDate;

    /**
     * Final, and getMailThreadRepresentations returns this very list, so a caller's changes to it
     * show up here too.
     */
    private final Collection<MailThreadRepresentation> mailThreadRepresentations = new ArrayList<>();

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

    public Collection<MailThreadRepresentation> getMailThreadRepresentations() {
        return mailThreadRepresentations;
    }

    /** Adds a representation and points it at this thread. */
    public void addRepresentation(MailThreadRepresentation representation) {
        representation.setMailThread(this);
        mailThreadRepresentations.add(representation);
    }

    /** The representation in the folder, or null when the thread has none there. */
    public MailThreadRepresentation getRepresentationByFolder(long folderId) {
        // A linear scan that returns the first match, so if two representations share a folder the
        // later one is never returned.
        for (MailThreadRepresentation representation : mailThreadRepresentations) {
            if (representation.getFolderId() == folderId) {
                return representation;
            }
        }
        return null;
    }

    public int getActualMessagesCount() {
        return actualMessagesCount;
    }

    public void setActualMessagesCount(int actualMessagesCount) {
        this.actualMessagesCount = actualMessagesCount;
    }

    @Override
    public <T> T acceptVisitor(EntityReferenceFactory<T> visitor) {
        return visitor.visitThread(this);
    }
}
