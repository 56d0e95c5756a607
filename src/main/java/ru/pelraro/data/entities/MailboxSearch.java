/*
 * Carries the state of one search: fixed query text, an optional date range, and two counters that
 * the search's loaders fill in. Setting the server count is what marks the search initialized.
 * That lets callers tell a real server total of 0 apart from one not received yet. acceptVisitor
 * lets a store turn the search into its own query form without this class knowing that form.
 */
package ru.pelraro.data.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A search of an account's letters: what was asked for, how many letters the server found (once it
 * answered) and how many the local search found.
 */
public class MailboxSearch implements Serializable {

    /**
     * Fixed when the object is built, so a different query needs a new object.
     */
    private final String searchText;
    private int serverItemsCount;
    private int loadedItemsCount;
    private boolean initialized;
    private Date dateFrom;
    private Date dateTo;

    public MailboxSearch(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }

    public int getServerItemsCount() {
        return serverItemsCount;
    }

    public void setServerItemsCount(int serverItemsCount) {
        this.serverItemsCount = serverItemsCount;
        // Set even when the count is 0; no method clears it again.
        initialized = true;
    }

    public int getLoadedItemsCount() {
        return loadedItemsCount;
    }

    public void setLoadedItemsCount(int loadedItemsCount) {
        this.loadedItemsCount = loadedItemsCount;
    }

    /** The server has told how many letters it found. */
    public boolean isInitialized() {
        return initialized;
    }

    /** Only the letters from the first date up to (not including) the second are searched; nulls for all. */
    public void setDateRange(Date dateFrom, Date dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visit(this);
    }

    /** Turns a search into what a store is queried with. */
    public interface Visitor<T> {
        T visit(MailboxSearch search);
    }
}
