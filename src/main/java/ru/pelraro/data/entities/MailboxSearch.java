package ru.pelraro.data.entities;

import java.io.Serializable;

/**
 * A search of an account's letters: what was asked for, how many letters the server found (once it
 * answered) and how many the local search found.
 */
public class MailboxSearch implements Serializable {

    private final String searchText;
    private int serverItemsCount;
    private int loadedItemsCount;
    private boolean initialized;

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

    public <T> T acceptVisitor(Visitor<T> visitor) {
        return visitor.visit(this);
    }

    /** Turns a search into what a store is queried with. */
    public interface Visitor<T> {
        T visit(MailboxSearch search);
    }
}
