/*
 * Its single call, showSections, gives the view the list of entries to display.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.FolderEntry;

/** A drawer that shows the entries of its apps section. */
public interface AdsView {

    void showSections(List<FolderEntry> sections);
}
