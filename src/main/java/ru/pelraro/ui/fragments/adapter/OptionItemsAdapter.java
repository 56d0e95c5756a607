/*
 * Drawer section adapter of option rows. It copies the given items, sorts them once by getOrder,
 * and shows them with one row layout whose text is indented per item. While the section is hidden,
 * getCount reports no rows, so the rows come and go without the list itself changing.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Option rows of the drawer (settings, feedback, log out and the like), in their order. */
public class OptionItemsAdapter extends AdapterSection {

    private final Context context;
    private final List<FolderSectionListAdapter.SectionItem> items;
    private final boolean trackingEnabled;

    public OptionItemsAdapter(Context context, List<FolderSectionListAdapter.SectionItem> items, boolean trackingEnabled, boolean expanded) {
        this.context = context;
        // A copy, so the sort below never changes the caller's list, and an immutable list such as
        // a singleton can be passed.
        this.items = new ArrayList<>(items);
        this.trackingEnabled = trackingEnabled;
        // Ascending by order; Collections.sort is stable, so items with equal order keep the order
        // they came in.
        Collections.sort(this.items, new Comparator<FolderSectionListAdapter.SectionItem>() {
            @Override
            public int compare(FolderSectionListAdapter.SectionItem a, FolderSectionListAdapter.SectionItem b) {
                return a.getOrder() - b.getOrder();
            }
        });
        setExpanded(expanded);
    }

    public OptionItemsAdapter(Context context, OptionItemInfoFactoryProvider factory) {
        // Tracking off and the section collapsed; the rows are whatever the factory lists at this
        // moment.
        this(context, factory.getItems(), false, false);
    }

    public Context getContext() {
        return context;
    }

    /** Whether showing the rows is reported to the analytics. */
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    @Override
    public int getCount() {
        return isHidden() ? 0 : items.size();
    }

    @Override
    public FolderSectionListAdapter.SectionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself, so an id is not tied to an item and changes when the rows do.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.folder_list_option_item, parent, false);
        FolderSectionListAdapter.SectionItem item = items.get(position);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(item.getLabel());
        // The left padding is set on every bind, since a recycled view keeps the indent of its
        // last item.
        text.setPadding(item.getIndent(), text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());
        return view;
    }
}
