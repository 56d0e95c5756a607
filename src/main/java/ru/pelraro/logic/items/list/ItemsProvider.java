/*
 * Keeps only the latest list given, and getList returns null until the first load.
 */
package ru.pelraro.logic.items.list;

/** Keeps the last list of items loaded. */
public class ItemsProvider<R> implements ListCallback<R> {

    private R list;

    @Override
    public void onListLoaded(R list) {
        this.list = list;
    }

    @Override
    public R getList() {
        return list;
    }
}
