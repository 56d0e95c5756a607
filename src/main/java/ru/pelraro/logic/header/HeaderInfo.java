/*
 * Carries the header of a letter or thread to the screen that opens it, either inside a Parcel or
 * through Java serialization. It is built with chained setters that each return the same instance.
 * The copy constructor takes every field, and all fields are primitives or strings, so a copy
 * shares nothing that can change. That lets the factory change a copy and leave the original as it
 * was. Parcelling writes the fields in a fixed order, and the creator reads them back in that same
 * order.
 */
package ru.pelraro.logic.header;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** The header of a letter or thread of a list, as the screen that opens it needs it. */
public class HeaderInfo implements Parcelable, Serializable {

    private String accountName;
    private long folderId;
    private String mailMessageId;
    private String threadId;
    private String subject;
    private String from;
    private long time;
    private boolean isNew;
    private boolean flagged;
    /**
     * Starts at 1, so a header that was never given a count, such as a single letter's, does not
     * count as several letters.
     */
    private int messagesCount = 1;
    private String searchText;

    public HeaderInfo() {
    }

    public HeaderInfo(HeaderInfo other) {
        accountName = other.accountName;
        folderId = other.folderId;
        mailMessageId = other.mailMessageId;
        threadId = other.threadId;
        subject = other.subject;
        from = other.from;
        time = other.time;
        isNew = other.isNew;
        flagged = other.flagged;
        messagesCount = other.messagesCount;
        searchText = other.searchText;
    }

    public String getAccountName() {
        return accountName;
    }

    public HeaderInfo setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public long getFolderId() {
        return folderId;
    }

    public HeaderInfo setFolderId(long folderId) {
        this.folderId = folderId;
        return this;
    }

    public String getMailMessageId() {
        return mailMessageId;
    }

    public HeaderInfo setMailMessageId(String mailMessageId) {
        this.mailMessageId = mailMessageId;
        return this;
    }

    public String getThreadId() {
        return threadId;
    }

    public HeaderInfo setThreadId(String threadId) {
        this.threadId = threadId;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public HeaderInfo setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public HeaderInfo setFrom(String from) {
        this.from = from;
        return this;
    }

    /** When the letter came, in milliseconds. */
    public long getTime() {
        return time;
    }

    public HeaderInfo setTime(long time) {
        this.time = time;
        return this;
    }

    public boolean isNew() {
        return isNew;
    }

    public HeaderInfo setNew(boolean isNew) {
        this.isNew = isNew;
        return this;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public HeaderInfo setFlagged(boolean flagged) {
        this.flagged = flagged;
        return this;
    }

    public boolean hasMultipleMessages() {
        // A thread of 3 gives true; a count of 0 or 1 gives false.
        return messagesCount > 1;
    }

    public HeaderInfo setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
        return this;
    }

    /** The search the header was found by, or null. */
    public String getSearchText() {
        return searchText;
    }

    public HeaderInfo setSearchText(String searchText) {
        this.searchText = searchText;
        return this;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in createFromParcel. A new field
        // must go at the same place in both, or every later field is read into the wrong one.
        dest.writeString(accountName);
        dest.writeLong(folderId);
        dest.writeString(mailMessageId);
        dest.writeString(threadId);
        dest.writeString(subject);
        dest.writeString(from);
        dest.writeLong(time);
        // Booleans are written as 1 for true and 0 for false, and are read back as true only for
        // 1.
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
        dest.writeInt(messagesCount);
        dest.writeString(searchText);
    }

    public static final Creator<HeaderInfo> CREATOR = new Creator<HeaderInfo>() {
        @Override
        public HeaderInfo createFromParcel(Parcel source) {
            // Each setter returns this, so the chain fills one object while reading the parcel in
            // the order writeToParcel wrote it.
            return new HeaderInfo().setAccountName(source.readString()).setFolderId(source.readLong())
                    .setMailMessageId(source.readString()).setThreadId(source.readString()).setSubject(source.readString())
                    .setFrom(source.readString()).setTime(source.readLong()).setNew(source.readInt() == 1)
                    .setFlagged(source.readInt() == 1).setMessagesCount(source.readInt()).setSearchText(source.readString());
        }

        @Override
        public HeaderInfo[] newArray(int size) {
            return new HeaderInfo[size];
        }
    };
}
