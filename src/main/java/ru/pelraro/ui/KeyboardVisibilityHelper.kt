/*
 * Registers itself on the root's tree observer as soon as it is built. It checks the keyboard on
 * every layout pass and tells the listener only when the state changes.
 */
package ru.pelraro.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches a screen's root view and tells its listener when the soft keyboard comes up (the visible
 * part of the window gets shorter than the root by more than a quarter) and when it goes.
 */
class KeyboardVisibilityHelper(private val root: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface KeyboardVisibilityListener {
        /** The keyboard came up. */
        fun hideIconIfOverlapped()

        /** The keyboard went away. */
        fun showIconAnimated()
    }

    private var listener: KeyboardVisibilityListener? = null
    private var keyboardShown = false

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun setListener(listener: KeyboardVisibilityListener?) {
        this.listener = listener
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        // For example, with a 1920 px root and a 1000 px visible frame, 920 exceeds 480, so the
        // keyboard counts as shown; with 1850 px visible, 70 does not.
        val shown = root.rootView.height - visible.height() > root.rootView.height / 4
        // Only a change calls the listener; with a null listener the state is still updated.
        if (shown != keyboardShown) {
            keyboardShown = shown
            if (shown) listener?.hideIconIfOverlapped() else listener?.showIconAnimated()
        }
    }
}
