/*
 * Writes to Android's log under a tag and minimum level read once, when the Log is made, from the
 * class's LogConfig annotation. Every level method funnels into write, which drops messages below
 * the minimum and maps the level to an Android priority.
 */
package ru.pelraro.util.log;

/**
 * A class's log, with the tag and the lowest level that its {@link LogConfig} gives (its simple
 * name and {@link Level#D} without one).
 */
public class Log {

    private final String tag;
    private final Level level;

    private Log(String tag, Level level) {
        this.tag = tag;
        this.level = level;
    }

    public static Log getLog(Class<?> type) {
        LogConfig config = type.getAnnotation(LogConfig.class);
        return config != null ? new Log(config.logTag(), config.logLevel()) : new Log(type.getSimpleName(), Level.D);
    }

    public static Log getLog(Object owner) {
        // Uses the runtime class, so an instance of a subclass gets the subclass's configuration,
        // not the declaring class's.
        return getLog(owner.getClass());
    }

    public void v(String message) {
        write(Level.V, message, null);
    }

    public void d(String message) {
        write(Level.D, message, null);
    }

    public void d(String message, Throwable t) {
        write(Level.D, message, t);
    }

    public void i(String message) {
        write(Level.I, message, null);
    }

    /** A message of one subject within the class's log, e.g. an SDK the class serves. */
    public void i(String subject, String message) {
        write(Level.I, subject + ": " + message, null);
    }

    public void w(String message) {
        write(Level.W, message, null);
    }

    public void w(String message, Throwable t) {
        write(Level.W, message, t);
    }

    public void e(String message) {
        write(Level.E, message, null);
    }

    public void e(String message, Throwable t) {
        write(Level.E, message, t);
    }

    private void write(Level at, String message, Throwable t) {
        // With minimum D, a V message compares below it and is dropped; D and above pass.
        if (at.compareTo(level) < 0) {
            return;
        }
        // Android's priorities run VERBOSE=2 through ERROR=6 in the same order as Level, so V maps
        // to 2 and E to 2+4=6.
        int priority = android.util.Log.VERBOSE + at.ordinal();
        android.util.Log.println(priority, tag, t == null ? String.valueOf(message)
                : message + "\n" + android.util.Log.getStackTraceString(t));
    }
}
