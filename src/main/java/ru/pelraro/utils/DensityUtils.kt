/*
 * Both overloads multiply by the display density and round to the nearest pixel: 16dp at density
 * 2.625 gives 42, and 3dp at 1.5 gives 4.5, rounded up to 5.
 */
package ru.pelraro.utils

import android.content.Context
import android.util.TypedValue

/** Converts sizes given in dp into pixels of the context's screen. */
object DensityUtils {

    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int = Math.round(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics))

    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Int = Math.round(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics))
}
