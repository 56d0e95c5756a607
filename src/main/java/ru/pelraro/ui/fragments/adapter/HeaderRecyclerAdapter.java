package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

/**
 * The recycler's adapter of a mail list: the rows of its data source, items drawn by the items'
 * adapter, and a row of progress under them while more are loading.
 */
public class HeaderRecyclerAdapter<A extends BaseMailMessagesAdapter<?, ?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LOADING = -100;

    private final Context context;
    private final DataSource<?> dataSource;
    private final A adapter;
    private boolean loadingVisible;

    public HeaderRecyclerAdapter(Context context, DataSource<?> dataSource, A adapter) {
        this.context = context;
        this.dataSource = dataSource;
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public DataSource<?> getDataSource() {
        return dataSource;
    }

    public A getAdapter() {
        return adapter;
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingVisible != visible) {
            loadingVisible = visible;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount() + (loadingVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == dataSource.getCount() ? LOADING : adapter.getItemViewType(dataSource.toItemPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mail_list_loading, parent, false)) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != LOADING) {
            ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, dataSource.toItemPosition(position));
        }
    }
}
