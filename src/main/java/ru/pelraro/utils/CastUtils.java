/*
 * cast fails with ClassCastException and lets null through; checkedCastTo throws
 * IllegalStateException naming both sides, null included, since isInstance(null) is false.
 */
package ru.pelraro.utils;

/** Casts an object, usually an activity, to an interface it is expected to implement. */
public final class CastUtils {

    private CastUtils() {
    }

    public static <T> T cast(Object object, Class<T> type) {
        return type.cast(object);
    }

    /** Like {@link #cast}, but says which class and which type did not fit. */
    public static <T> T checkedCastTo(Object object, Class<T> type) {
        if (!type.isInstance(object)) {
            throw new IllegalStateException(object + " must implement " + type.getName());
        }
        return type.cast(object);
    }
}
