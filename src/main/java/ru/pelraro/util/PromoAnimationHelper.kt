package ru.pelraro.util

/** Helpers of the app's promo animations. */
object PromoAnimationHelper {

    /** Runs the block with both values when neither is null. */
    @JvmStatic
    inline fun <A, B, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
            if (a != null && b != null) block(a, b) else null

    /** Runs the move with the promoted view, the hole and the circle when all three are there. */
    inline fun <A, B, C> animateMove(a: A?, b: B?, c: C?, block: (A, B, C) -> Unit) {
        if (a != null && b != null && c != null) block(a, b, c)
    }
}
