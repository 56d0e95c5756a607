package ru.pelraro.data.entities;

import java.io.Serializable;

/** A search of an account's letters: what was asked for, and how many letters the server found. */
public class MailboxSearch implements Serializable {

    private final String searchText;
    private int serverItemsCount;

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
    }
}
