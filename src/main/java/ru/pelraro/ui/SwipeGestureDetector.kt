/*
 * Turns the touch stream over an area into at most one swipe per gesture, sent to the left-half or
 * right-half callback. The owner calls setBounds first, then passes events to onInterceptTouch or
 * onTouchReleased. A gesture that starts below the bounds is ignored until the next down.
 * handleTouch tracks the start point and the furthest point reached; once a delta passes the
 * threshold, it hands the stored down event to SwipeZones, and each SwipeZone fires if that event
 * lies in its hit area.
 */
package ru.pelraro.ui

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import com.my.mail.R

class SwipeGestureDetector(context: Context) {

    private var startX = 0F
    private var startY = 0F
    private var deltaX = 0F
    private var deltaY = 0F
    private var currentX = 0F
    private var currentY = 0F
    private var maxX = 0F
    private var maxY = 0F
    private var swiping = false

    /**
     * The down event of the current gesture; the zones test its raw position, not the position of
     * the move that crossed the threshold.
     */
    private var lastEvent: MotionEvent? = null

    private val zones = SwipeZones()
    /**
     * Removed from the bottom of the bounds, so touches over that strip never swipe.
     */
    private val bottomPadding = context.resources.getDimensionPixelSize(R.dimen.bottom_bar_padding_for_swipe)

    private var bounds = Rect()

    private var ignoreSwipe = false
    /**
     * Set only by a horizontal swipe and reported by onTouchReleased on the up event.
     */
    private var swipeTriggered = false

    /**
     * Lowers the given Rect's bottom by bottomPadding in place, lays out the zones, then keeps
     * that same Rect. Its edges are compared with rawX and rawY, so they are screen coordinates.
     */
    fun setBounds(bounds: Rect) {
        bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom - bottomPadding)
        zones.layoutZones(bounds.left, bounds.top, bounds.right, bounds.bottom)
        this.bounds = bounds
    }

    /**
     * Lets the caller consume an up that ends a horizontal swipe; vertical swipes never set
     * swipeTriggered, so their up returns false.
     */
    fun onTouchReleased(event: MotionEvent?): Boolean {
        onInterceptTouch(event)
        return event?.action == MotionEvent.ACTION_UP && swipeTriggered
    }

    fun onInterceptTouch(event: MotionEvent?): Boolean {
        event?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                // Decided once on down: a gesture that starts below the bottom edge stays ignored
                // for all its later events.
                ignoreSwipe = bounds.bottom < it.rawY.toInt()
            }
            // Even within an accepted gesture, events at or below the bottom edge are not handled
            // and return false.
            if (bounds.bottom > it.rawY.toInt() && !ignoreSwipe) {
                return handleTouch(event)
            }
        }
        return false
    }

    private fun handleTouch(event: MotionEvent?): Boolean {
        if (event == null) return false

        // Only down and move events are consumed; up and every other action return false.
        var handled = true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture clears the one-swipe latch and records its start, with the
                // furthest point beginning at the start.
                swipeTriggered = false
                swiping = false
                lastEvent = event
                startX = event.x
                startY = event.y
                maxX = startX
                maxY = startY
            }
            MotionEvent.ACTION_MOVE -> {
                // After the single swipe of a gesture, or when no down was seen, moves are
                // consumed without further work.
                if (swiping || lastEvent == null) {
                    return true
                }
                currentX = event.x.toFloat()
                currentY = event.y.toFloat()
                // once the movement stops growing, measure from the furthest point reached
                if (maxX < currentX) {
                    maxX = currentX
                } else {
                    // When the finger stops moving further right or down, the start jumps to the
                    // furthest point reached. For example, with start 100 and max 140, moving back
                    // to 130 gives delta 130 − 140 = −10 instead of +30. maxX then stays at that
                    // point, so the start holds while the finger keeps moving back.
                    startX = maxX
                    maxX = startX
                }
                if (maxY < currentY) {
                    maxY = currentY
                } else {
                    startY = maxY
                    maxY = startY
                }
                deltaX = currentX - startX
                deltaY = currentY - startY
                // The larger axis wins: a deltaX of 20 against a deltaY of 5 is horizontal, and 20
                // exceeds the threshold of 15, so it is a right swipe.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > swipeThreshold) {
                        swipeTriggered = true
                        if (deltaX > 0) {
                            zones.dispatchSwipeRight(lastEvent!!)
                        } else {
                            zones.dispatchSwipeLeft(lastEvent!!)
                        }
                        swiping = true
                    }
                } else if (Math.abs(deltaY) > swipeThreshold) {
                    // Positive deltaY means the finger moved down, since view y grows downward.
                    if (deltaY > 0) {
                        zones.dispatchSwipeDown(lastEvent!!)
                    } else {
                        zones.dispatchSwipeUp(lastEvent!!)
                    }
                    swiping = true
                }
            }
            MotionEvent.ACTION_UP -> {
                // Left unconsumed so the up still reaches other handlers; the start resets for the
                // next gesture.
                handled = false
                swiping = false
                startX = 0F
                startY = 0F
            }
            else -> handled = false
        }

        return handled
    }

    companion object {

        /**
         * Lives in the companion object, so every detector shares it; it is compared with pixel
         * deltas of the event's x and y.
         */
        private var swipeThreshold = 15
    }

    fun setLeftCallback(swipeCallback: GestureCallbacks) {
        zones.setLeftCallback(swipeCallback)
    }

    fun setRightCallback(swipeCallback: GestureCallbacks) {
        zones.setRightCallback(swipeCallback)
    }

    /**
     * Fires its callback only when the event's raw point lies inside hitArea; with no callback
     * set, nothing happens.
     */
    private class SwipeZone {
        private var callback: GestureCallbacks? = null
        private val hitArea = Rect()

        fun setCallback(swipeCallback: GestureCallbacks?) {
            callback = swipeCallback
        }

        fun setHitArea(left: Int, top: Int, right: Int, bottom: Int) {
            // Kotlin's indexed assignment here calls hitArea.set(left, top, right, bottom).
            hitArea[left, top, right] = bottom
        }

        fun notifySwipeRight(motionEvent: MotionEvent) {
            if (hitArea.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())) {
                callback?.invokeRight()
            }
        }

        fun notifySwipeLeft(motionEvent: MotionEvent) {
            if (hitArea.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())) {
                callback?.invokeLeft()
            }
        }

        /**
         * An upward swipe calls invokeSwipe.
         */
        fun notifySwipeUp(motionEvent: MotionEvent) {
            if (hitArea.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())) {
                callback?.invokeSwipe()
            }
        }

        /**
         * A downward swipe calls invokeTap rather than a swipe-named method.
         */
        fun notifySwipeDown(motionEvent: MotionEvent) {
            if (hitArea.contains(motionEvent.rawX.toInt(), motionEvent.rawY.toInt())) {
                callback?.invokeTap()
            }
        }
    }

    private class SwipeZones {

        private val leftZone = SwipeZone()
        private val rightZone = SwipeZone()

        // splits the area into a left and a right half
        fun layoutZones(left: Int, top: Int, right: Int, bottom: Int) {
            // Splits at right / 2. With left 0 and right 1080, the left zone covers x 0–539 and
            // the right zone covers 540–1079, because Rect.contains excludes the right edge.
            leftZone.setHitArea(left, top, right / 2, bottom)
            rightZone.setHitArea(right / 2, top, right, bottom)
        }

        fun setLeftCallback(swipeCallback: GestureCallbacks) {
            leftZone.setCallback(swipeCallback)
        }

        fun setRightCallback(swipeCallback: GestureCallbacks) {
            rightZone.setCallback(swipeCallback)
        }

        fun dispatchSwipeRight(motionEvent: MotionEvent) {
            // Both zones are asked, but their areas share no point, so at most one fires.
            leftZone.notifySwipeRight(motionEvent)
            rightZone.notifySwipeRight(motionEvent)
        }

        fun dispatchSwipeLeft(motionEvent: MotionEvent) {
            leftZone.notifySwipeLeft(motionEvent)
            rightZone.notifySwipeLeft(motionEvent)
        }

        fun dispatchSwipeUp(motionEvent: MotionEvent) {
            leftZone.notifySwipeUp(motionEvent)
            rightZone.notifySwipeUp(motionEvent)
        }

        fun dispatchSwipeDown(motionEvent: MotionEvent) {
            leftZone.notifySwipeDown(motionEvent)
            rightZone.notifySwipeDown(motionEvent)
        }
    }
}
