/*
 * Maps a letter header to an ORMLite row in mail_message and exposes it to the content layer as a
 * ContentItem keyed by the server's string id. Local edits not yet synced are recorded as CHANGE_*
 * bits in the changes column, combined with bitwise OR and tested with AND. acceptVisitor lets an
 * EntityReferenceFactory build a result specific to letters without type checks. getContentUri
 * gives the per-account URI for change notifications.
 */
package ru.pelraro.data.entities;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.EntityReferenceFactory;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailPriority;

/**
 * A letter of an account. Rows are keyed by a generated id; the server's id (_id) is unique only
 * together with the account.
 */
@DatabaseTable(tableName = MailMessage.TABLE_NAME)
public class MailMessage implements ContentItem<String>, Serializable {

    public static final String TABLE_NAME = "mail_message";

    /**
     * Stays 0 until the row is created. setGeneratedId lets a letter built outside the database
     * carry an existing row's key, which ORMLite's update by id relies on.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "_id")
    private String id;

    @DatabaseField(columnName = "account")
    private String accountName;

    /**
     * Several column names differ from the field names here (mFolder, is_new, from_full, to_full),
     * so raw queries must use the column names.
     */
    @DatabaseField(columnName = "mFolder")
    private long folderId;

    @DatabaseField(columnName = "mail_thread_id")
    private String mailThreadId;

    /**
     * Stored as a long, and setDate(Date) stores the Date's milliseconds since the epoch.
     */
    @DatabaseField(columnName = "date")
    private long date;

    @DatabaseField(columnName = "subject")
    private String subject;

    /** The address that observers of an account's letters are told of changes by. */
    public static Uri getContentUri(String account) {
        // Uri.encode escapes the account so it stays one path segment, so "a/b" becomes "a%2Fb".
        // The table name forms the segment before it.
        return Uri.parse("content://com.my.mailbox.content/" + TABLE_NAME + "/" + Uri.encode(account));
    }

    @DatabaseField(columnName = "from_full")
    private String from;

    @DatabaseField(columnName = "to_full")
    private String to;

    @DatabaseField(columnName = "snippet")
    private String snippet;

    @DatabaseField(columnName = "is_new")
    private boolean unread;

    @DatabaseField(columnName = "flagged")
    private boolean flagged;

    @DatabaseField(columnName = "replied")
    private boolean replied;

    @DatabaseField(columnName = "forwarded")
    private boolean forwarded;

    @DatabaseField(columnName = "has_attaches")
    private boolean hasAttaches;

    @DatabaseField(columnName = "is_newsletter")
    private boolean newsletter;

    @DatabaseField(columnName = "priority")
    private MailPriority priority;

    @DatabaseField(columnName = "transaction_category")
    private MailItemTransactionCategory transactionCategory;

    /** Local changes not yet sent to the server, a bit for each kind (CHANGE_*). */
    @DatabaseField(columnName = "changes")
    private int changes;

    /** When the letter is to come back to the user's attention, in milliseconds; 0: not snoozed. */
    @DatabaseField(columnName = "snooze_date")
    private long snoozeDate;
    /** The payment metas of the letter: a JSON array of objects, each of an "@type". */
    @DatabaseField(columnName = "payments_meta")
    private String mailPaymentsMeta = "[]";

    /** Where the letter came from, for the logs. */
    private String metaData;

    /**
     * These are powers of two, so they combine into one int. A letter marked read and flagged
     * locally holds 1 | 4 = 5, and (changes & CHANGE_FLAGGED) != 0 tests for one kind.
     */
    public static final int CHANGE_READ = 1;
    public static final int CHANGE_UNREAD = 2;
    public static final int CHANGE_FLAGGED = 4;
    public static final int CHANGE_SPAM = 8;
    /** Moved by the user; the next refresh counts the unread newsletters moved to the trash (sender karma). */
    public static final int CHANGE_MOVED = 16;
    public static final int CHANGE_NO_SPAM = 32;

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

    /**
     * Passing a null Date throws NullPointerException from getTime, which the long overload
     * avoids.
     */
    public void setDate(Date date) {
        this.date = date.getTime();
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setReplied(boolean replied) {
        this.replied = replied;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public boolean hasAttaches() {
        return hasAttaches;
    }

    public void setHasAttaches(boolean hasAttaches) {
        this.hasAttaches = hasAttaches;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public void setPriority(MailPriority priority) {
        this.priority = priority;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        this.transactionCategory = transactionCategory;
    }

    public int getChanges() {
        return changes;
    }

    public void setChanges(int changes) {
        // Replaces the whole bit set, so to add one kind pass getChanges() | CHANGE_READ.
        this.changes = changes;
    }

    public long getSnoozeDate() {
        return snoozeDate;
    }

    public void setSnoozeDate(long snoozeDate) {
        this.snoozeDate = snoozeDate;
    }

    public String getMailPaymentsMeta() {
        return mailPaymentsMeta;
    }

    /**
     * Nothing here checks the text, so a null or non-array value replaces the "[]" the field
     * starts with.
     */
    public void setMailPaymentsMeta(String mailPaymentsMeta) {
        this.mailPaymentsMeta = mailPaymentsMeta;
    }

    /**
     * metaData has no column and no getter, so it lives only on this object and is never written
     * to the table.
     */
    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
    @Override
    public <T> T acceptVisitor(EntityReferenceFactory<T> visitor) {
        // Uses double dispatch: the visitor's letter method receives this object, and the caller
        // gets back the visitor's result for a letter.
        return visitor.visitMessage(this);
    }
}
