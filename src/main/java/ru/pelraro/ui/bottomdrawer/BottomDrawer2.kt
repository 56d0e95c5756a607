/*
 * Builds a BottomSheetDialog holding the subclass's layout and, once the dialog shows, hooks one
 * callback on its sheet behavior. That callback keeps the BottomDrawer view in step with the
 * sheet's slide and settled states. It also passes every state change on to the callbacks
 * registered through addBottomSheetCallback. Besides that, the class offers a chosen-item action,
 * closing, and access to the base fragment's state objects.
 */
package ru.pelraro.ui.bottomdrawer

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.AccessorComponent
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.ui.bottomdrawer.model.BottomDrawerItem
import ru.pelraro.ui.fragments.BaseMailDialogFragment

/**
 * A drawer that slides up from the bottom of the screen over it, its content from [layoutRes];
 * callbacks added to it follow the states of its sheet.
 */
abstract class BottomDrawer2 : BaseMailDialogFragment() {

    abstract val layoutRes: Int

    private val callbacks = ArrayList<BottomSheetCallback>()
    private var behavior: BottomSheetBehavior<View>? = null
    var drawerAction: ((BottomDrawerItem) -> Unit)? = null
        private set

    /** The state of the sheet (BottomSheetBehavior's), hidden until it shows. */
    val displayMode: Int
        get() = behavior?.state ?: BottomSheetBehavior.STATE_HIDDEN

    /**
     * Uses the fragment's theme, so a subclass's style applies to the sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = BottomSheetDialog(context!!, theme)

    /** The content from [layoutRes] in a [BottomDrawer], whose handle and corners follow the sheet. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            BottomDrawer(inflater.context).apply { addView(inflater.inflate(layoutRes, this, false)) }

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog, so the sheet view exists by now; if it is not found,
        // behavior stays null and displayMode reports hidden.
        val sheet = dialog?.findViewById<View>(android.support.design.R.id.design_bottom_sheet) ?: return
        behavior = BottomSheetBehavior.from(sheet).apply {
            // setBottomSheetCallback holds a single callback, so this one fans each change out to
            // the registered list.
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        (view as? BottomDrawer)?.settle()
                    }
                    // Iterates over a copy, so a callback may add or remove callbacks while it is
                    // being called.
                    ArrayList(callbacks).forEach { it.stateChanged?.invoke(bottomSheet, newState) }
                }

                // Offsets below zero, which occur as the sheet slides toward hidden, are clamped
                // to 0.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    (view as? BottomDrawer)?.setSlideOffset(Math.max(0f, slideOffset))
                }
            })
        }
    }

    fun addBottomSheetCallback(init: BottomSheetCallback.() -> Unit) {
        callbacks.add(BottomSheetCallback().apply(init))
    }

    fun removeBottomSheetCallback(callback: BottomSheetCallback) {
        callbacks.remove(callback)
    }

    fun setDrawerAction(action: (BottomDrawerItem) -> Unit) {
        drawerAction = action
    }

    fun close() {
        // Allows state loss, so closing still works after the host has saved its state.
        dismissAllowingStateLoss()
    }

    /** True when the drawer handled the back press. */
    open fun onBackPressed(): Boolean = false

    /**
     * These four return the inherited state objects under the names callers use.
     */
    fun lifecycle(): Lifecycle = stateHolder

    fun accessState(): AccessProcessorState = accessorDelegate

    fun errorDelegate(): ErrorDelegate? = getMailState()

    fun accessorComponent(): AccessorComponent = stateHost

    /** Follows the states of a drawer's sheet. */
    class BottomSheetCallback {
        internal var stateChanged: ((View, Int) -> Unit)? = null

        fun onStateChanged(block: (View, Int) -> Unit) {
            stateChanged = block
        }
    }
}
