/*
 * Search results drawn as plain letter rows in the listener mode of MailMessagesAdapter, so taps
 * go to the listener and no selection is shown.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;

/** The letters a search found; a tap on one chooses it for the listener. */
public class SearchMessagesAdapter extends MailMessagesAdapter {

    public SearchMessagesAdapter(Context context, OnMailItemSelectedListener listener, AccessHolder accessHolder) {
        super(context, listener);
    }
}
