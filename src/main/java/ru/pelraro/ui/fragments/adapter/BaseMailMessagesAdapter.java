/*
 * Keeps its own copy of the items, while the selection state lives in the notifier. Subclasses
 * bind each row's content and then call bindSelection, which reads and reports selection by
 * position. onSelectionChanged redraws every row because the activated state of any row may have
 * changed.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.folders.BaseMailItemsController;

/** The items of a mail list; their rows show which are selected and tell their clicks to the notifier. */
public abstract class BaseMailMessagesAdapter<T extends ContentItem<?>, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Selectable {

    private final Context context;
    private final BaseMailItemsController<?, ?, ?>.SelectionNotifier notifier;
    private final List<T> items = new ArrayList<>();

    protected BaseMailMessagesAdapter(Context context, BaseMailItemsController<?, ?, ?>.SelectionNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    public Context getContext() {
        return context;
    }

    public void setItems(List<T> newItems) {
        // The items are copied, so later changes to the caller's list don't reach the adapter.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it skip notification.
     */
    public List<T> getItems() {
        return items;
    }

    public T getItemAt(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows the row as selected or not, and tells its taps and long presses to the list's selection. */
    protected void bindSelection(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setActivated(getNotifier().isSelected(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a row that moved since binding reports
                // where it is now; during a pending layout change it is RecyclerView.NO_POSITION.
                getNotifier().onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getNotifier().onItemLongClick(holder.getAdapterPosition());
                // Consuming the long press keeps a click from following it.
                return true;
            }
        });
    }

    protected BaseMailItemsController<?, ?, ?>.SelectionNotifier getNotifier() {
        return notifier;
    }

    @Override
    public void onSelectionChanged() {
        notifyDataSetChanged();
    }
}
