/*
 * Joins three sources into one RecyclerView list: an optional header adapter, a DataSource that
 * places banners among items, and the items' adapter that draws the mail rows, with a progress row
 * at the end while loading. Positions run as header rows first, then data rows, then the loading
 * row. Each callback turns the list position back into the position of the part that owns it. Any
 * change in the header or items adapter becomes a full refresh, since their own positions do not
 * line up with these rows.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

/**
 * The recycler's adapter of a mail list: the rows of its header (the plate shown over the list), the
 * rows of its data source, items drawn by the items' adapter and banners by the data source, and a
 * row of progress under them while more are loading.
 */
public class HeaderRecyclerAdapter<A extends BaseMailMessagesAdapter<?, ?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative types, kept apart from the items' adapter's types, which pass through unchanged; an
     * item type equal to one of these would be taken for that special row.
     */
    private static final int LOADING = -100;
    private static final int HEADER = -101;
    private static final int BANNER = -102;

    private final Context context;
    private final DataSource<?> dataSource;
    private final A adapter;
    /**
     * Inner adapters report ranges in their own positions, which are shifted here by the header
     * rows and banners, so each event becomes a full notifyDataSetChanged.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };
    private RecyclerView.Adapter<RecyclerView.ViewHolder> header;
    private boolean loadingVisible;

    public HeaderRecyclerAdapter(Context context, DataSource<?> dataSource, A adapter) {
        this.context = context;
        this.dataSource = dataSource;
        this.adapter = adapter;
        // Registered once at construction, so from then on changes in the items' adapter reach the
        // list.
        adapter.registerAdapterDataObserver(observer);
    }

    public DataSource<?> getDataSource() {
        return dataSource;
    }

    public A getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setHeader(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> header) {
        this.header = (RecyclerView.Adapter<RecyclerView.ViewHolder>) header;
        header.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public void setLoadingVisible(boolean visible) {
        // Notifies only on a real change, since the flag adds or removes one row.
        if (loadingVisible != visible) {
            loadingVisible = visible;
            notifyDataSetChanged();
        }
    }

    private int getHeaderCount() {
        return header == null ? 0 : header.getItemCount();
    }

    /** The position in the items of the row at the position, -1 for a row that shows no item. */
    public int toItemPosition(int position) {
        // Example: with two header rows and ten data rows, position 1 gives row -1 and position 12
        // gives row 10, both -1; position 5 asks the data source for row 3.
        int row = position - getHeaderCount();
        return row < 0 || row >= dataSource.getCount() ? -1 : dataSource.toItemPosition(row);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + dataSource.getCount() + (loadingVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Same split as toItemPosition: rows before the data are the header, and the row just past
        // the data is the loading row, which is counted only while loadingVisible is set.
        int row = position - getHeaderCount();
        if (row < 0) {
            return HEADER;
        }
        if (row == dataSource.getCount()) {
            return LOADING;
        }
        int item = dataSource.toItemPosition(row);
        return item < 0 ? BANNER : adapter.getItemViewType(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mail_list_loading, parent, false)) {
            };
        }
        if (viewType == HEADER) {
            return header.onCreateViewHolder(parent, viewType);
        }
        if (viewType == BANNER) {
            return dataSource.onCreateBannerHolder(parent);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Items need the raw cast below because A's holder type is not known here, and their
        // position skips header rows and banners.
        int viewType = getItemViewType(position);
        if (viewType == HEADER) {
            // Header rows come first, so the position is already the header's own position.
            header.onBindViewHolder(holder, position);
        } else if (viewType == BANNER) {
            // The data source gets the row without the header rows, as it counts its rows with the
            // banners.
            dataSource.onBindBanner(holder, position - getHeaderCount());
        } else if (viewType != LOADING) {
            ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, toItemPosition(position));
        }
    }
}
