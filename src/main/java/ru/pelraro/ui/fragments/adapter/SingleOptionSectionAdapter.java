/*
 * Wraps one option row in a singleton list; the base constructor copies it, so the sort there
 * works on a mutable list.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.Collections;

/** A section of the drawer of one option row. */
public class SingleOptionSectionAdapter extends OptionItemsAdapter {

    public SingleOptionSectionAdapter(Context context, FolderSectionListAdapter.SectionItem item) {
        super(context, Collections.singletonList(item), false, false);
    }
}
