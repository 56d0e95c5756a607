package ru.pelraro.utils;

/** Time sources. */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The system clock. */
    public static class Clock implements TimeProvider {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public long now() {
            return currentTimeMillis();
        }
    }
}
