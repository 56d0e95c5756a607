/*
 * Flattens a list of sections into one ListView-style adapter. Each lookup walks the sections in
 * order, subtracting each one's row count until the position falls inside a section. A captioned
 * section gets an extra first row, which getSectionView draws as view type 0. All the section
 * adapters share one observer, which reports their changes as changes of the whole list; nothing
 * is cached, so counts are worked out again on each call.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of the sections added to it, each an adapter of its own under an optional
 * caption row; a change in a section's adapter changes the list.
 */
public abstract class AdapterItemWrapper extends BaseAdapter {

    private final Context context;
    private final List<Section> sections = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public AdapterItemWrapper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void add(Section section) {
        sections.add(section);
        // The framework refuses an observer registered twice, so adding two sections over one
        // adapter throws IllegalStateException.
        section.getAdapter().registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public abstract View getSectionView(String caption, int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (Section section : sections) {
            count += rows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            int rows = rows(section);
            if (position < rows) {
                // Example: a captioned section of 3 items has 4 rows; position 0 gives the caption
                // string and position 2 gives item 1 of the adapter. Past the last row the result
                // is null.
                if (section.getCaption() != null) {
                    return position == 0 ? section.getCaption() : section.getAdapter().getItem(position - 1);
                }
                return section.getAdapter().getItem(position);
            }
            // Example: with sections of 4 and 2 rows, position 5 leaves 1 after the first section,
            // which is item 1 of the second.
            position -= rows;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is kept for captions, and each section's types follow those of the sections
        // before it; sections with 2 and 3 types give 6 types in all.
        int count = 1;
        for (Section section : sections) {
            count += section.getAdapter().getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 1;
        for (Section section : sections) {
            int rows = rows(section);
            if (position < rows) {
                if (section.getCaption() != null) {
                    if (position == 0) {
                        return 0;
                    }
                    position--;
                }
                int type = section.getAdapter().getItemViewType(position);
                // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted, so such
                // rows stay out of recycling. With the example above, type 1 of the second section
                // becomes 1 + 2 + 1 = 4.
                return type < 0 ? type : typeOffset + type;
            }
            position -= rows;
            typeOffset += section.getAdapter().getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Section section : sections) {
            int rows = rows(section);
            if (position < rows) {
                if (section.getCaption() != null) {
                    return position != 0 && section.getAdapter().isEnabled(position - 1);
                }
                return section.getAdapter().isEnabled(position);
            }
            position -= rows;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int start = 0;
        for (Section section : sections) {
            int rows = rows(section);
            int inSection = position - start;
            if (inSection < rows) {
                if (section.getCaption() != null) {
                    if (inSection == 0) {
                        // The caption's view gets its position in the whole list, not in the
                        // section.
                        return getSectionView(section.getCaption(), position, convertView, parent);
                    }
                    inSection--;
                }
                // The section's adapter gets its own position. The list takes convertView from its
                // pool for the shifted type, so it is one of that adapter's own kinds.
                return section.getAdapter().getView(inSection, convertView, parent);
            }
            start += rows;
        }
        return null;
    }

    private static int rows(Section section) {
        int count = section.getAdapter().getCount();
        // The caption counts only over a non-empty adapter: a caption with 3 items is 4 rows and a
        // caption with 0 items is 0 rows, so an empty section shows no caption.
        return section.getCaption() != null && count > 0 ? count + 1 : count;
    }

    /** A part of the list: an adapter, with the caption shown over it when it has one. */
    public interface Section {
        BaseAdapter getAdapter();

        String getCaption();
    }

    /** A section without a caption. */
    public static class Item implements Section {
        private final BaseAdapter adapter;

        public Item(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        public Item(Adapter adapter) {
            // An adapter that isn't a BaseAdapter throws ClassCastException, since getAdapter
            // returns a BaseAdapter.
            this((BaseAdapter) adapter);
        }

        @Override
        public BaseAdapter getAdapter() {
            return adapter;
        }

        @Override
        public String getCaption() {
            return null;
        }
    }
}
