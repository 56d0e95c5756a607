/*
 * Feeds every touch to a GestureDetector and returns the detector's handled flag for subclasses to
 * act on.
 */
package ru.pelraro.ui.fragments.tutorial.touch

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal open class GestureTouchListener(private val context: Context) : View.OnTouchListener {

    private val detector = GestureDetector(context, GestureTouchListener.TapGestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return detector.onTouchEvent(event)
    }

    internal class TapGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Claiming the down event makes the detector report it as handled, so the rest of the
         * gesture keeps reaching this listener.
         */
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent) = true
    }
}
