/*
 * An option section with tracking off that starts collapsed; it adds nothing to OptionItemsAdapter
 * but this fixed setup.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.List;

/** A section of the drawer made of option rows, which the drawer shows or hides as one. */
public class OptionsSectionAdapter extends OptionItemsAdapter {

    public OptionsSectionAdapter(Context context, List<FolderSectionListAdapter.SectionItem> items) {
        super(context, items, false, false);
    }
}
