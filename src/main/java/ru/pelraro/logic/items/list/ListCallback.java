/*
 * Receives each loaded list and gives back the latest one on request.
 */
package ru.pelraro.logic.items.list;

/** Keeps the last list a load gave, so a screen that comes back gets it at once. */
public interface ListCallback<R> {

    void onListLoaded(R list);

    /** The last list loaded, or null before the first. */
    R getList();
}
