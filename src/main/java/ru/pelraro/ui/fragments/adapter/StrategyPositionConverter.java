/*
 * Holds the two counting modes for banner placement and KeyProvider, the abstract base that maps a
 * position in some source object to a comparable key.
 */
package ru.pelraro.ui.fragments.adapter;

/** Places banners among a list's items by the items' keys, so banners follow items as the list changes. */
public class StrategyPositionConverter {

    /** How the items are counted for the banners: by position, or by key. */
    public enum Type {
        POSITION,
        KEY
    }

    /** The key of the item at a position of the source. */
    public abstract static class KeyProvider {
        private final Object source;

        public KeyProvider(Object source) {
            this.source = source;
        }

        public Object getSource() {
            return source;
        }

        /**
         * Subclasses decide what the key is; the base only stores the source and hands it back
         * through getSource.
         */
        public abstract Comparable getKey(int position);
    }
}
