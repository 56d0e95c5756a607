/*
 * Watches every touch headed for its children through onInterceptTouchEvent and a GestureDetector.
 * On a single tap it asks the helper to toggle the item under the point. When toggle returns true
 * the group takes over the gesture, so the child sees it cancelled. A Helper subclass owns the
 * selection state through its abstract select, deselect and isItemSelected methods.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a list whose items are chosen by taps: with a helper, a tap on an item chooses it, or lets
 * it go when it was chosen, and the item does not get the tap; without one, taps go to the items.
 */
public class MultiSelectViewGroup extends FrameLayout {

    private Helper<?> helper;
    private final GestureDetector detector;

    public MultiSelectViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no helper set, a tap is never intercepted.
                return helper != null && helper.toggle(e.getX(), e.getY());
            }
        });
    }

    public void setSelectionHelper(Helper<?> helper) {
        this.helper = helper;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, so it sees the whole gesture even when nothing
        // is intercepted.
        return detector.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    /** Chooses the items of its container by their ids. */
    public abstract static class Helper<T extends ViewGroup> {
        private final T container;

        public Helper(T container) {
            this.container = container;
        }

        public T getContainer() {
            return container;
        }

        public abstract void selectItem(long id);

        public abstract void deselectItem(long id);

        public abstract boolean isItemSelected(long id);

        protected abstract long getItemId(View view);

        /** Toggles the item at the point of the holder's view; false when no item is there. */
        boolean toggle(float x, float y) {
            // Children are walked from last to first, so where they overlap, the one drawn on top
            // wins.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View child = container.getChildAt(i);
                // The tap is in this group's coordinates, so each child's edges are shifted by the
                // container's left and top; for example, with the container at left 10 and a child
                // from 0 to 100, x from 10 up to 109 hits.
                if (x >= container.getLeft() + child.getLeft() && x < container.getLeft() + child.getRight()
                        && y >= container.getTop() + child.getTop() && y < container.getTop() + child.getBottom()) {
                    long id = getItemId(child);
                    if (isItemSelected(id)) {
                        deselectItem(id);
                    } else {
                        selectItem(id);
                    }
                    // Only the first matching child is toggled.
                    return true;
                }
            }
            return false;
        }
    }
}
