/*
 * Holds a server mail filter whose ORMLite columns give its account, target folder id and
 * mark-read flag, keyed by the server's id. The sender addresses live outside the table in
 * fromEmails and are stored as FilterCondition rows that point back at the filter.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mail filter of an account; id is the server's. The letters of its senders (its conditions, kept
 * in {@link FilterCondition}) go to its folder, marked as read when it says so.
 */
@DatabaseTable(tableName = "filters_table")
public class Filter implements Serializable {

    /**
     * This id is not generated, so the server's id must be set before the row is created.
     * FilterCondition rows store it as their filter_id.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "account")
    private String account;

    @DatabaseField(columnName = "folder")
    private long folder;

    @DatabaseField(columnName = "mark_read")
    private boolean markRead;

    /** The senders' addresses, from the filter's conditions. */
    private ArrayList<String> fromEmails = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getFolder() {
        return folder;
    }

    public void setFolder(long folder) {
        this.folder = folder;
    }

    public boolean isMarkRead() {
        return markRead;
    }

    public void setMarkRead(boolean markRead) {
        this.markRead = markRead;
    }

    /**
     * Returns the live list, so callers add the conditions' addresses to it directly. It has no
     * column and starts empty.
     */
    public List<String> getFromEmails() {
        return fromEmails;
    }
}
