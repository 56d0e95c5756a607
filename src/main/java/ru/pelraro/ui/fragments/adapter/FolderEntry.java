/*
 * An immutable pair of an integer id and a title; FolderItemsAdapter uses the id as the row id and
 * shows the title.
 */
package ru.pelraro.ui.fragments.adapter;

/** A row of the drawer's apps section: an ad slot with its title. */
public class FolderEntry {

    private final int id;
    private final String title;

    public FolderEntry(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
