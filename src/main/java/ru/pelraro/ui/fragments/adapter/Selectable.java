/*
 * Callback a list part implements to redraw its selected state when the selection changes.
 */
package ru.pelraro.ui.fragments.adapter;

/** A part of a list that shows which of its items are selected. */
public interface Selectable {

    void onSelectionChanged();
}
