/*
 * Static pass-throughs to MotionEvent.getX and getY for a pointer index, in the receiving view's
 * coordinates. The private constructor prevents instances.
 */
package ru.pelraro.ui.fragments.utils;

import android.view.MotionEvent;

/** The coordinates of a touch event's pointers. */
public final class MotionEventUtils {

    private MotionEventUtils() {
    }

    public static float getPointerX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getPointerY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
