/*
 * Rows here are counted with the banners, so getCount and toItemPosition work in row positions;
 * HeaderRecyclerAdapter asks for them row by row after taking off its header rows.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** The rows of a list: its items, with the banners placed among them. */
public interface DataSource<T> {

    /**
     * The number of rows, banner rows included.
     */
    int getCount();

    /** The position in the items of the row at the position, -1 for a banner's row. */
    int toItemPosition(int position);

    /** A row for a banner. */
    RecyclerView.ViewHolder onCreateBannerHolder(ViewGroup parent);

    /** Shows in the row the banner of the position's row. */
    void onBindBanner(RecyclerView.ViewHolder holder, int position);

    void destroy();
}
