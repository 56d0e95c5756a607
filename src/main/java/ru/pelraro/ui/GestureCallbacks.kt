/*
 * Holds optional no-argument callbacks, one slot per gesture kind; each invoke method runs its
 * slot if set and does nothing otherwise.
 */
package ru.pelraro.ui

class GestureCallbacks {
    private var rightCallback: (() -> Unit)? = null
    private var leftCallback: (() -> Unit)? = null
    private var swipeCallback: (() -> Unit)? = null
    private var tapCallback: (() -> Unit)? = null

    fun invokeRight() { rightCallback?.invoke() }
    fun invokeLeft() { leftCallback?.invoke() }
    fun invokeSwipe() { swipeCallback?.invoke() }
    fun invokeTap() { tapCallback?.invoke() }

    /**
     * Each setter overwrites the previous callback for that gesture, so only the latest one is
     * kept.
     */
    fun setOnRight(func: () -> Unit) { rightCallback = func }
    fun setOnLeft(func: () -> Unit) { leftCallback = func }
    fun setOnSwipe(func: () -> Unit) { swipeCallback = func }
}
