/*
 * Creates rows by the view type that DefaultItemsProvider gives each item but binds them by the
 * item's class, so the provider's type and the item's class must agree or the holder cast fails.
 * Selection is bound after the content on every row.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.logic.folders.DefaultItemsProvider;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadViewHolder;

/** The rows of a mixed mail list: letters, threads and meta threads, each in its own kind of row. */
public class CommonMailItemsAdapter extends BaseMailMessagesAdapter<ContentItem<?>, RecyclerView.ViewHolder> {

    private final DefaultItemsProvider itemsProvider;

    public CommonMailItemsAdapter(Context context, BaseMailItemsController<?, ?, ?>.SelectionNotifier notifier, DefaultItemsProvider itemsProvider) {
        super(context, notifier);
        this.itemsProvider = itemsProvider;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemAt gives null for a position outside the list, and the provider then receives
        // that null.
        return itemsProvider.getViewType(getItemAt(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (viewType == DefaultItemsProvider.META_THREAD) {
            return new MetaThreadViewHolder(inflater.inflate(R.layout.meta_thread_item, parent, false));
        }
        if (viewType == DefaultItemsProvider.THREAD) {
            return new ThreadRepresentationsAdapter.ThreadHolder(inflater.inflate(R.layout.thread_list_item, parent, false));
        }
        // Any type other than META_THREAD or THREAD, unknown types included, gets a letter row.
        return new MailMessagesAdapter.MessageHolder(inflater.inflate(R.layout.mail_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ContentItem<?> item = getItemAt(position);
        // Binding checks MetaThread first, then MailThreadRepresentation, and casts anything else
        // to MailMessage. A holder of the wrong kind, or another kind of ContentItem, throws
        // ClassCastException; for example, a MetaThread given the THREAD type gets a ThreadHolder
        // and fails here.
        if (item instanceof MetaThread) {
            ((MetaThreadViewHolder) holder).bind(getContext(), (MetaThread) item, ConfigurationRepository.from(getContext()).getConfiguration());
        } else if (item instanceof MailThreadRepresentation) {
            ((ThreadRepresentationsAdapter.ThreadHolder) holder).bind(getContext(), (MailThreadRepresentation) item);
        } else {
            ((MailMessagesAdapter.MessageHolder) holder).bind(getContext(), (MailMessage) item);
        }
        // Bound last, so each rebind refreshes the activated state and the click listeners for
        // this row.
        bindSelection(holder, position);
    }
}
