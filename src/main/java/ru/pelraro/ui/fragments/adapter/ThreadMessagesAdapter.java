/*
 * A thread's letters drawn as plain rows in the listener mode of MailMessagesAdapter: taps go to
 * the listener and no selection is shown.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;

/** The letters of a thread; a tap on one chooses it for the listener. */
public class ThreadMessagesAdapter extends MailMessagesAdapter {

    public ThreadMessagesAdapter(Context context, OnMailItemSelectedListener listener, AccessHolder accessHolder) {
        super(context, listener);
    }
}
