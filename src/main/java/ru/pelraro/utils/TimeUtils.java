/*
 * Every time source here reads System.currentTimeMillis. Clock reads it through currentTimeMillis
 * and now, and Time adds getCurrentTime on top. Factory.create and Time.from each make a new
 * instance on every call. calendarFor turns a millisecond time into a Calendar of the default zone
 * and locale.
 */
package ru.pelraro.utils;

import android.content.Context;

import java.util.Calendar;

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

    /** The app's clock, as a context gives it. */
    public static class Time extends Clock {

        public static Time from(Context context) {
            return new Time();
        }

        public long getCurrentTime() {
            return currentTimeMillis();
        }
    }

    /** A calendar of the default time zone set to the time, in milliseconds. */
    public static Calendar calendarFor(long time) {
        Calendar calendar = Calendar.getInstance();
        // setTimeInMillis replaces the current moment that getInstance filled in and keeps the
        // zone.
        calendar.setTimeInMillis(time);
        return calendar;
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
