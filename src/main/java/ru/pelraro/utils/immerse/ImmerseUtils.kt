/*
 * Looks up the platform's status_bar_height dimension by name. getIdentifier gives 0 when that
 * dimension is absent, and the method then returns 0 pixels.
 */
package ru.pelraro.utils.immerse

import android.content.Context

object ImmerseUtils {

    /** The height of the system's status bar, 0 where the system gives none. */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
