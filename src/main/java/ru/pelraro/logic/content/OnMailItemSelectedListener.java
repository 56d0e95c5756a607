/*
 * One call reports a change of the chosen item together with its cause; the other reports whether
 * any item is still selected.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

/** Told which item of a mail list the user chose, and whether any is selected for editing. */
public interface OnMailItemSelectedListener {

    void onSelectionChanged(int previousSelected, int currentSelect, @NonNull SelectionChangedReason reason, boolean itemExpanded);

    void onItemsSelected(boolean hasSelected);

    enum SelectionChangedReason {
        CLICK,
        LONG_CLICK
    }
}
