/*
 * Pairs a loaded part of a mail list with the list's full size, both unchanged from the
 * constructor; for example, 20 items with a count of 55 leave 35 still to load.
 */
package ru.pelraro.logic.content;

import java.util.List;

/**
 * Items of a mail list and how many the whole list holds (-1 when not known), so the list knows
 * whether more can be loaded.
 */
public class ContentResult<T> {

    private final List<T> items;
    private final int count;

    public ContentResult(List<T> items, int count) {
        this.items = items;
        this.count = count;
    }

    public List<T> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }
}
