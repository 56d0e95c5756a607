/*
 * A ListView that asks its parent not to intercept touches whenever isAtEdge reports true, on both
 * the intercept path and the touch path, so the list keeps those gestures while its parent is told
 * to stay out.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsListView
import android.widget.ListView

class BottomSheetListView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ListView(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isAtEdge(this)) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isAtEdge(this)) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(ev)
    }

    /**
     * True whenever the list is not resting at its very top, meaning anything other than position
     * 0 being visible with its top at 0; an empty or null list gives false.
     */
    private fun isAtEdge(view: AbsListView?): Boolean {
        if (view == null || view.childCount <= 0) return false

        val notAtEdge: Boolean =
                if (view.firstVisiblePosition == 0) {
                    view.getChildAt(0).top != 0
                } else {
                    true
                }

        val atEnd = notAtEdge && view.lastVisiblePosition == view.childCount

        return notAtEdge || atEnd
    }
}
