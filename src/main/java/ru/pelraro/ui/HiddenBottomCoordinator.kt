/*
 * A CoordinatorLayout that toggles a view through HiddenViewDelegate in response to toolbar calls
 * and routes touches to a SwipeGestureDetector. configureToolbar attaches a
 * ToolbarAnimationListener at most once, then calls onShowRequested, which hides the delegate's
 * view. setActionCallback calls onHideRequested, which shows it, clears the listener's pending
 * work and detaches the listener. Each layout pass refreshes the detector's bounds from the
 * on-screen rectangle and, outside the layout editor preview, syncs the delegate.
 */
package ru.pelraro.ui

import android.content.Context
import android.graphics.Rect
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.MotionEvent
import ru.pelraro.ui.fragments.view.toolbar.ToolbarAnimationListener
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolbarController
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarActionsBuilder
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager

class HiddenBottomCoordinator
@JvmOverloads
constructor(context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0)
    : CoordinatorLayout(context, attrs, defStyleAttr), HiddenViewDelegate.HideCallbacks {


    private val viewDelegate = HiddenViewDelegate(this, context)
    private val gestureHandler = SwipeGestureDetector(context)
    private val visibleRect = Rect()
    private val toolbarListener = ToolbarAnimationListener(this)
    // Keeps toolbarListener from being added twice when configureToolbar repeats;
    // setActionCallback resets it so the next configure adds the listener again.
    private var toolbarAttached = false

    override fun configureToolbar(toolbar: ToolbarManager?, animated: Boolean, enabled: Boolean, alternate: Boolean, toolbarConfiguration: ToolbarActionsBuilder) {
        if (null != toolbar) {
            if (!toolbarAttached) {
                toolbar.addListener(toolbarListener)
                toolbarAttached = true
            }
        }
        onShowRequested()
    }

    override fun setItemsListener(toolbarConfiguration: ToolbarActionsBuilder) {

    }

    override fun setToolBarListener(massOperationsToolbarListener: MassOperationsToolBar.ToolBarListener) {

    }

    override fun setActionCallback(toolbar: ToolbarManager?) {
        onHideRequested()
        // The flag resets even when toolbar is null and nothing is removed.
        toolbarListener.clearPending()
        toolbar?.removeListener(toolbarListener)
        toolbarAttached = false
    }

    override fun setMuteStateProvider(muteStateProvider: MassOperationsToolbarController.MuteStateProvider?) {

    }

    override fun onShowRequested() {
        viewDelegate.hide()
    }

    override fun onHideRequested() {
        viewDelegate.show()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Recomputed on every layout so the gesture bounds follow the view's current screen
        // position.
        getGlobalVisibleRect(visibleRect)

        gestureHandler.setBounds(visibleRect)

        // Bounds are still set in the editor preview; only delegate syncing is skipped there.
        if (isInEditMode) {
            return
        }

        viewDelegate.syncWithState()
    }

    // The detector's onTouchReleased result decides whether touches are taken away from children.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return gestureHandler.onTouchReleased(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return gestureHandler.onInterceptTouch(ev)
    }

    // Hands the callbacks to the detector's left-callback slot.
    fun addSwipeCallback(callback: GestureCallbacks) {
        gestureHandler.setLeftCallback(callback)
    }

    // Hands the callbacks to the detector's right-callback slot.
    fun removeSwipeCallback(callback: GestureCallbacks) {
        gestureHandler.setRightCallback(callback)
    }
}
