/*
 * Recurses from the given view into the children under the point, translating the point into each
 * child's coordinates, and stops at the first view that can scroll.
 */
package ru.pelraro.ui.fragments.view;

import android.view.View;
import android.view.ViewGroup;

/** Finds whether a view, or a child of it under a point, can scroll horizontally by a distance. */
public class TouchScrollHelper {

    /**
     * @param checkView whether the view itself is asked too, not only its children
     * @param dx        the scroll distance; positive scrolls towards the start
     * @param x         the point's x in the view
     * @param y         the point's y in the view
     */
    public boolean canScroll(View view, boolean checkView, int dx, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // The point is shifted by the parent's scroll and the child's offset; for example,
                // x 50 with scrollX 100 and child left 120 gives child x 30.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // Children are always asked with checkView true, so only the starting view may be skipped.
        return checkView && view.canScrollHorizontally(-dx);
    }
}
