/*
 * Lays the avatars out in a line, as LinearLayoutManager does, and rescales each after every
 * layout and every horizontal scroll. On attach it feeds the list's touch stream to a gesture
 * detector that turns taps and long presses into listener calls. On detach it takes that hook off
 * again, so attach and detach must come in pairs.
 */
package ru.pelraro.ui.account

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * The accounts carousel: the avatar in the middle is shown at full size, the others smaller the
 * farther they are from it. Taps and long presses on an avatar are told to the listener with the
 * index of its view among the laid out ones.
 */
class ZoomingLinearLayoutManager(private val listener: ItemListener, context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    interface ItemListener {
        fun onAccountClicked(position: Int)

        fun onAccountLongClicked(position: Int)
    }

    /**
     * Kept only so the same listener can be removed on detach; without that, each new attach would
     * add another and one tap would be reported several times.
     */
    private var touchListener: RecyclerView.OnItemTouchListener? = null

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        val gestures = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                childIndexAt(view, e)?.let { listener.onAccountClicked(it) }
                return false
            }

            override fun onLongPress(e: MotionEvent) {
                childIndexAt(view, e)?.let { listener.onAccountLongClicked(it) }
            }
        })
        val touch = object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, e: MotionEvent): Boolean {
                // Every event goes to the detector, but false is returned, so the list still gets
                // the touch and can scroll.
                gestures.onTouchEvent(e)
                return false
            }
        }
        touchListener = touch
        view.addOnItemTouchListener(touch)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        touchListener?.let { view.removeOnItemTouchListener(it) }
        touchListener = null
    }

    /**
     * Null when the touch falls between avatars, and then nothing is reported.
     */
    private fun childIndexAt(view: RecyclerView, e: MotionEvent) =
            view.findChildViewUnder(e.x, e.y)?.let { view.indexOfChild(it) }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        zoom()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        zoom()
        return scrolled
    }

    /** Half the list's width away from the middle, an avatar is shown at 70% of its size. */
    private fun zoom() {
        val middle = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - middle)
            // Example: width 1000 gives a middle of 500, and a child centred at 750 is 250 away,
            // ratio 0.5, scale 0.85. Children 500 or more away are capped at 0.7. The max with 1
            // avoids dividing by zero while the width is still 0.
            val scale = 1f - 0.3f * Math.min(1f, distance / Math.max(middle, 1f))
            child.scaleX = scale
            child.scaleY = scale
        }
    }
}
