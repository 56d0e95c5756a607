package ru.pelraro.utils;

import android.content.Context;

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

    /** Gives the app's time source. */
    public static final class Factory {

        private Factory() {
        }

        public static TimeProvider create(Context context) {
            return new Clock();
        }
    }
}
