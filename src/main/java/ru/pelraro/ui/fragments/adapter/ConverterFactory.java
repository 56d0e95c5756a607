/*
 * Wraps a paging limit, total item count and last converted id in a new PositionInfo on every
 * call.
 */
package ru.pelraro.ui.fragments.adapter;

public class ConverterFactory {

    public PositionInfo<?> createPosition(StrategyPositionConverter.Type converterType, int limit, int itemsTotal, Comparable lastConvertedId) {
        return new PositionInfo<>(limit, itemsTotal, lastConvertedId);
    }
}
