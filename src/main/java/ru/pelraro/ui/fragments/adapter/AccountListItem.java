/*
 * Wraps the single log-out item in an immutable one-element list for OptionItemsAdapter, and
 * passes both flags as false.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.Collections;

/** The drawer's account section: its log-out row. */
public class AccountListItem extends OptionItemsAdapter {

    public AccountListItem(Context context, FolderSectionListAdapter.SectionItem logoutItem) {
        super(context, Collections.singletonList(logoutItem), false, false);
    }
}
