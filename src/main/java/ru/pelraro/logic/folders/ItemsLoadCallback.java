/*
 * Reports a list's loaded items and its container's count to the screen.
 */
package ru.pelraro.logic.folders;

/** The screen of a mail list, told what the list loaded. */
public interface ItemsLoadCallback<R> {

    void onItemsLoaded(R items);

    void onCounterChanged(long count);
}
