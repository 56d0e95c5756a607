/*
 * List adapter for the drawer's apps section, in the AdapterSection shape. It holds a mutable list
 * of FolderEntry rows and redraws through notifyDataSetChanged on setEntries and clear. It
 * inflates one of two row layouts, depending on whether an entry is a Banner.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

/** The drawer's apps section: its entries, partner-app banners among them. */
public class FolderItemsAdapter extends AdapterSection {

    private final Context context;
    private final List<FolderEntry> entries;

    public FolderItemsAdapter(Context context) {
        this(context, new ArrayList<FolderEntry>());
    }

    /**
     * Keeps the given list itself, not a copy, so setEntries and clear change the caller's list
     * too.
     */
    public FolderItemsAdapter(Context context, List<FolderEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    /**
     * Replaces the contents in place, keeping the same list object, then asks the views to redraw.
     */
    public void setEntries(List<FolderEntry> newEntries) {
        entries.clear();
        entries.addAll(newEntries);
        notifyDataSetChanged();
    }

    public void clear() {
        entries.clear();
        notifyDataSetChanged();
    }

    @DrawableRes
    public int getIconRes() {
        return R.drawable.ic_all_apps;
    }

    @LayoutRes
    public int getBannerLayoutRes() {
        return R.layout.folder_list_banner_item;
    }

    @LayoutRes
    public int getSectionLayoutRes() {
        return R.layout.folder_list_section_item;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public FolderEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return entries.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 that getItemViewType returns, so the list hands back
        // only a recycled view inflated for the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return entries.get(position) instanceof Banner ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderEntry entry = entries.get(position);
        View view = convertView;
        // A view is inflated only when none is recycled; a recycled one already has the right
        // layout because the view types keep banner and section rows apart.
        if (view == null) {
            int layout = entry instanceof Banner ? getBannerLayoutRes() : getSectionLayoutRes();
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.text)).setText(entry.getTitle());
        ImageView icon = (ImageView) view.findViewById(R.id.left_icon);
        // Only layouts that have a left_icon view get the fixed all-apps icon.
        if (icon != null) {
            icon.setImageResource(getIconRes());
        }
        return view;
    }
}
