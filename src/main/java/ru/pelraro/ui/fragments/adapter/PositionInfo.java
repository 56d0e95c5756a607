/*
 * An immutable triple of a limit, an item total and a last converted key of a Comparable type, of
 * which only the limit has a getter.
 */
package ru.pelraro.ui.fragments.adapter;

/** How far banners may be placed in a list: up to its limit of items, after the last item converted. */
public class PositionInfo<K extends Comparable> {

    private final int limit;
    private final int itemsTotal;
    private final K lastConvertedId;

    public PositionInfo(int limit, int itemsTotal, K lastConvertedId) {
        this.limit = limit;
        this.itemsTotal = itemsTotal;
        this.lastConvertedId = lastConvertedId;
    }

    public int getLimit() {
        return limit;
    }
}
