/*
 * Gives every list a position limit of 0, whatever limit is asked for, and passes only the total
 * and the last key through.
 */
package ru.pelraro.ui.fragments.adapter;

/** The outbox shows no banners: no item of it may have one. */
public class OutboxBannersPolicy extends ConverterFactory {

    @Override
    public PositionInfo<?> createPosition(StrategyPositionConverter.Type converterType, int limit, int itemsTotal, Comparable lastConvertedId) {
        return new PositionInfo<>(0, itemsTotal, lastConvertedId);
    }
}
