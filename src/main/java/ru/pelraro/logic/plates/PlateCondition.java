/*
 * Event counters for plate rules, kept as numeric strings in a PlateStorage. Stored keeps one
 * running total per event name. Period keeps a start time and a count for each event and resets
 * both when the period runs out. EventPlateRule calls add on each counted event and count on each
 * visibility check.
 */
package ru.pelraro.logic.plates;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import ru.pelraro.utils.TimeProvider;

/**
 * Counts the events of a plate in a storage: all of them ({@link Stored}), or those of the current
 * period ({@link Period}).
 */
public abstract class PlateCondition {

    abstract int count(String event);

    abstract void add(String event);

    static int read(PlateStorage storage, String key) {
        String value = storage.get(key);
        // An empty or null value reads as 0; a non-numeric value throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    /** Every event ever counted. */
    public static class Stored extends PlateCondition {
        private final PlateStorage storage;

        public Stored(PlateStorage storage) {
            this.storage = storage;
        }

        @Override
        int count(String event) {
            return read(storage, event);
        }

        @Override
        void add(String event) {
            // The running total is kept under the event name itself.
            storage.put(event, String.valueOf(count(event) + 1));
        }
    }

    /**
     * The events of the current period: a period begins with the first event after the last one
     * ended and lasts lastDay days; events count from its firstDay on.
     */
    public static class Period extends PlateCondition {
        private final PlateStorage storage;
        private final long firstDay;
        private final long lastDay;
        private final TimeProvider time;

        public Period(PlateStorage storage, int firstDay, int lastDay, TimeProvider time) {
            this.storage = storage;
            // Both day counts are converted to milliseconds here, once.
            this.firstDay = TimeUnit.DAYS.toMillis(firstDay);
            this.lastDay = TimeUnit.DAYS.toMillis(lastDay);
            this.time = time;
        }

        @Override
        int count(String event) {
            return isPeriodOver(event) ? 0 : read(storage, event + "_in_period");
        }

        @Override
        void add(String event) {
            // Example with firstDay 1 and lastDay 7: the first event at t opens a period at t but
            // is not counted; an event 2 days later makes the count 1; an event at t+7 days opens
            // a new period and the count is 0 again.
            long now = time.now();
            if (isPeriodOver(event)) {
                storage.put(event + "_period_start", String.valueOf(now));
                storage.put(event + "_in_period", "0");
            }
            // The start is non-empty here: either the period was still running, or the lines above
            // just set it. Events that come before firstDay into the period are not counted.
            if (now >= Long.parseLong(storage.get(event + "_period_start")) + firstDay) {
                storage.put(event + "_in_period", String.valueOf(count(event) + 1));
            }
        }

        /**
         * A missing start counts as over. With lastDay 0 every period is over at once, so count
         * always reads 0.
         */
        private boolean isPeriodOver(String event) {
            String start = storage.get(event + "_period_start");
            return TextUtils.isEmpty(start) || time.now() >= Long.parseLong(start) + lastDay;
        }
    }
}
