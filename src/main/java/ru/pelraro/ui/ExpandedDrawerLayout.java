/*
 * Lets the left drawer be dragged open only by deliberate sideways swipes made outside the
 * accounts list. Every intercept call feeds a gesture detector. Its listener accepts a scroll only
 * if the angle stays shallow while the finger is within the catch distance and no child can scroll
 * that way. The same listener sets the lock mode from the drawer state, which a drawer listener
 * keeps current. Touches inside the cached accounts area are never intercepted.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.my.mail.R;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.fragments.utils.MotionEventUtils;
import ru.pelraro.ui.fragments.view.TouchScrollHelper;
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ExpandedDrawerLayout")
public class ExpandedDrawerLayout extends DrawerLayout {

    private static final Log log = Log.getLog(ExpandedDrawerLayout.class);

    private final Rect visibleRect = new Rect();
    private final RectF touchArea = new RectF();
    @Nullable
    private View accountsView;
    private final GestureDetector gestureDetector;
    @Nullable
    private State state = State.IDLE;

    public ExpandedDrawerLayout(Context context) {
        this(context, null);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new DrawerGestureListener());
        // Without this, a pause before swiping becomes a long press, after which the detector
        // stops reporting scrolls.
        gestureDetector.setIsLongpressEnabled(false);
        DrawerStateListener drawerStateListener = new DrawerStateListener();
        addDrawerListener(drawerStateListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept;
        final View accountsView = getAccountsView();
        // Measured on the first event and never refreshed once non-empty; only its vertical extent
        // comes from the list, since it is widened to span from 0 to the drawer width.
        if (visibleRect.isEmpty()) {
            accountsView.getGlobalVisibleRect(visibleRect);
            visibleRect.left = 0;
            visibleRect.right = getDrawerWidth(getContext());
            touchArea.set(visibleRect);
        }
        float x = MotionEventUtils.getPointerX(ev, ev.getActionIndex());
        float y = MotionEventUtils.getPointerY(ev, ev.getActionIndex());
        // Fed before the && so the detector sees every event, even when the base class declines
        // and the second operand is skipped.
        boolean isScrolled = gestureDetector.onTouchEvent(ev);
        // Drag checks run only when the base class would intercept anyway.
        intercept = super.onInterceptTouchEvent(ev) && shouldInterceptDrag(ev, isScrolled);
        // Touches inside the accounts area stay with the list, whatever the drawer state.
        return !touchArea.contains(x, y) && intercept;
    }

    /*
        Drag is intercepted while the drawer is visible or open, or once the gesture detector reports a scroll
    */
    private boolean shouldInterceptDrag(MotionEvent ev, boolean isScrolled) {
        return isDrawerVisible(Gravity.LEFT) || isDrawerOpen(Gravity.LEFT) || isScrolled;
    }

    public View getAccountsView() {
        if (accountsView == null) {
            accountsView = findViewById(R.id.accounts_recycler);
        }
        return accountsView;
    }

    public static int getDrawerWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Example: a 720-pixel-wide display gives (int)(720 * 0.7777778) = 560, which is then
        // capped by the maximum width dimension.
        return Math.min((int) (width * 0.7777778f), getMaxDrawerWidth(context));
    }

    /** The height of the status bar that the drawer's content starts under. */
    public static int getTopInset(Context context) {
        // An id of 0 means the platform has no such dimension, so the inset is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    private static int getMaxDrawerWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.nav_drawer_max_width);
    }

    private class DrawerGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final TouchScrollHelper scrollHelper = new TouchScrollHelper();
        /**
         * Read once, when the layout builds its detector, so later configuration changes are not
         * applied to this instance.
         */
        private final SwipeAngleTracker angleTracker = new SwipeAngleTracker(getCatchDistance(), getAngleThresholdRadians());

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the gesture's first event; a new start point resets the tracker.
            angleTracker.recordTouch(e1);

            // distanceX is the previous x minus the current x: moving from 100 to 130 gives -30,
            // an opening swipe.
            boolean shouldOpen = distanceX < 0;
            float x = MotionEventUtils.getPointerX(e2, e2.getActionIndex());
            float y = MotionEventUtils.getPointerY(e2, e2.getActionIndex());

            if (angleTracker.checkMovement(x, y)) {
                // While settling, the lock mode follows the swipe direction; in any other state it
                // is set to 0.
                if (state != State.SETTLING) {
                    setDrawerLockMode(0);
                } else {
                    setDrawerLockMode(shouldOpen ? 2 : 1);
                }

                // Only an opening swipe that no child view can scroll counts as a drawer scroll
                return !scrollHelper.canScroll(
                        ExpandedDrawerLayout.this,
                        false,
                        (int) -distanceX,
                        (int) x,
                        (int) y)
                        && shouldOpen;
            }

            return false;
        }

        private double getAngleThresholdRadians() {
            return Math.toRadians(Locator.from(getContext().getApplicationContext())
                    .locate(ConfigurationRepository.class)
                    .getConfiguration()
                    .getDrawerSwipeAngle());
        }

        private double getCatchDistance() {
            return getResources().getDimensionPixelSize(R.dimen.drawer_catch_distance);
        }
    }

    private static class SwipeAngleTracker {
        private final double touchSlopSquared;
        private final double maxAngle;

        private boolean moved;
        private double lastX;
        private double lastY;

        public SwipeAngleTracker(double touchSlop,
                                 double maxAngleRadians) {
            touchSlopSquared = Math.pow(touchSlop, 2);
            maxAngle = maxAngleRadians;
        }

        public void recordTouch(MotionEvent ev) {
            float x = MotionEventUtils.getPointerX(ev, ev.getActionIndex());
            float y = MotionEventUtils.getPointerY(ev, ev.getActionIndex());
            // A new gesture beginning at exactly the last recorded point keeps the previous moved
            // flag.
            if (lastX != x || lastY != y) {
                lastX = x;
                lastY = y;
                moved = false;
            }
        }

        // Checks the angle until the pointer has left the slop circle, then reports false for the rest of the gesture
        public boolean checkMovement(double x, double y) {
            if (moved) {
                return false;
            }
            // The angle is checked before the slop test, so the event that first leaves the circle
            // still reports its own angle result.
            boolean within = isWithinAngle(x, y);
            if (isBeyondSlop(x, y)) {
                moved = true;
            }
            return within;
        }

        private boolean isWithinAngle(double x, double y) {
            double dY = Math.abs(y - lastY);
            double dX = Math.abs(x - lastX);
            // 0 means horizontal and π/2 vertical; e.g. dX=30, dY=10 gives about 0.32 radians.
            double touchAngleInRadians = Math.atan2(dY, dX);

            return touchAngleInRadians < maxAngle;
        }

        private boolean isBeyondSlop(double x, double y) {
            // Compares squared distances to skip a square root: with a slop of 20 the limit is
            // 400, and a move of (15, 15) gives 450, which is beyond it.
            return Math.pow(x - lastX, 2) + Math.pow(y - lastY, 2) > touchSlopSquared;
        }
    }

    /**
     * Values are the integer drawer states passed to onDrawerStateChanged; get() searches by value
     * and throws on any other.
     */
    private enum State {
        IDLE(0),
        SETTLING(2),
        DRAGGING(1);

        private final int mValue;

        State(int value) {
            mValue = value;
        }

        public static State get(int value) {
            for (State state : State.values()) {
                int mValue = state.mValue;
                if (mValue == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("value not found :" + value);
        }
    }

    private class DrawerStateListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {
            ExpandedDrawerLayout.this.state = State.get(newState);
            log.d("onDrawerStateChanged: new State : " + (ExpandedDrawerLayout.this.state));
        }
    }
}
