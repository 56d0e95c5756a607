package ru.pelraro.ui.fragments.adapter;

/** The rows of a list: its items, with the banners placed among them. */
public interface DataSource<T> {

    int getCount();

    /** The position in the items of the row at the position, -1 for a banner's row. */
    int toItemPosition(int position);

    void destroy();
}
