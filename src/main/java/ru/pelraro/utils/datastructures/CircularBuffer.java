/*
 * Copies the given list once and serves the copy read-only; only get wraps indexes.
 */
package ru.pelraro.utils.datastructures;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of items read round and round: the index past the last item is the first one again. */
public class CircularBuffer<V> extends AbstractList<V> {

    private final List<V> items;

    public CircularBuffer(List<V> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public V get(int index) {
        // floorMod keeps negative indexes in range: with three items, 4 reads item 1 and -1 reads
        // item 2. An empty buffer throws ArithmeticException here.
        return items.get(Math.floorMod(index, items.size()));
    }

    @Override
    public int size() {
        return items.size();
    }
}
