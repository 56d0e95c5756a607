/*
 * A RecyclerView item decoration that listens to network state changes and remembers the last
 * state it receives. It overrides no drawing method, so it adds nothing to the list's look.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;

/**
 * The header decoration of a mixed mail list, told of the network's state; it draws no header of
 * its own yet.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration implements NetworkStateListener {

    /**
     * Null until the first onStateChanged call; each call replaces it.
     */
    private NetworkStateReceiver.NetworkState state;

    public StickyHeaderDecoration(HeaderRecyclerAdapter<?> recyclerAdapter, BaseMailMessagesAdapter<?, ?> itemsAdapter,
                                  BaseMailItemsController<?, ?, ?> controller) {
    }

    @Override
    public void onStateChanged(NetworkStateReceiver.NetworkState state) {
        this.state = state;
    }
}
