/*
 * Implementers supply only addItem, select and deselect. The defaults do the rest by changing the
 * section itself and telling it to notify its list.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.ui.fragments.adapter.AdapterSection;

/** Holds the sections of the drawer's list; a section that changes redraws itself through it. */
public interface FolderItemsListener {

    void addItem(AdapterSection item);

    void select(AdapterSection item);

    void deselect(AdapterSection item);

    default void addSection(AdapterSection section) {
        addItem(section);
    }

    default void updateItem(AdapterSection item) {
        item.notifyDataSetChanged();
    }

    default void updateSection(AdapterSection section) {
        section.notifyDataSetChanged();
    }

    default void invalidateSection(AdapterSection section) {
        section.notifyDataSetInvalidated();
    }

    default void showSection(AdapterSection section) {
        section.setHidden(false);
        section.notifyDataSetChanged();
    }

    default void hideSection(AdapterSection section) {
        // Hiding keeps the section in place and only marks it hidden, so showSection can bring it
        // back.
        removeItem(section);
    }

    default void removeItem(AdapterSection item) {
        item.setHidden(true);
        item.notifyDataSetChanged();
    }
}
