/*
 * Keeps a read-only cycle of values and a position that starts at the first one. current reads at
 * the position, and next advances the position before reading, so each call to next moves on.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.utils.datastructures.CircularBuffer;

public class RotatingCursor<V> {
    // Backed by a circular buffer, so next() wraps around past the last item.
    private final List<V> items;
    private int position;

    private RotatingCursor(List<V> items) {
        this(items, 0);
    }

    private RotatingCursor(List<V> items, int position) {
        this.items = Collections.unmodifiableList(new CircularBuffer<V>(items));
        this.position = position;
    }

    public final V current() {
        return items.get(position);
    }

    public final V next() {
        return items.get(++position);
    }

    /**
     * The copy starts again at position 0, whatever this cursor's position is.
     */
    public RotatingCursor<V> copy() {
        return new RotatingCursor<>(items);
    }

    public static <V> RotatingCursor<V> of(V...args) {
        return new RotatingCursor<>(Arrays.asList(args));
    }
}
