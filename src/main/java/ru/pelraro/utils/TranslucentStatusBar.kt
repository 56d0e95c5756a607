/*
 * isEnabled always returns false and reads no setting or platform state.
 */
package ru.pelraro.utils

/** Whether the screens draw under a translucent status bar; the app's themes keep the bar opaque. */
object TranslucentStatusBar {

    @JvmStatic
    fun isEnabled() = false
}
