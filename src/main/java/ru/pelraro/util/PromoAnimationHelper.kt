package ru.pelraro.util

/** Helpers of the app's promo animations. */
object PromoAnimationHelper {

    /** Runs the block with both values when neither is null. */
    @JvmStatic
    inline fun <A, B, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
            if (a != null && b != null) block(a, b) else null
}
