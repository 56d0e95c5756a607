/*
 * Implementations give the statistic name for a value; isUpdateRequest returns false unless an
 * implementation overrides it.
 */
package ru.pelraro.analytics;

/** Names a value (a folder, a request) in the statistics it is reported in. */
public interface StatisticNameProvider<T> {

    String getStatisticName(T params);

    /** Whether the named request only updates what is shown, which goes unreported. */
    default boolean isUpdateRequest() {
        return false;
    }
}
