package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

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
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected BaseMailItemsController<?, ?, ?>.SelectionNotifier getNotifier() {
        return notifier;
    }

    @Override
    public void onSelectionChanged() {
        notifyDataSetChanged();
    }
}
