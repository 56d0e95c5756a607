/*
 * Pairs a renderable factory with one effect that draws a fading ring, and a builder that combines
 * an effect with timing into a PulsarStyle. Each style build asks the effect for a fresh
 * renderable, so styles never share a Paint.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorInt

/** Makes what draws a pulse. */
interface PulsarAnimation<out R> {

    fun createRenderable(): R

    /** A ring of one colour that grows out of the circle and fades as it goes. */
    class PulsarColorEffect(@ColorInt private val color: Int) : PulsarAnimation<PulsarStyle.PulsarRenderable> {

        override fun createRenderable(): PulsarStyle.PulsarRenderable = object : PulsarStyle.PulsarRenderable {
            private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

            override fun draw(canvas: Canvas, centerX: Float, centerY: Float, radius: Float, spreadPx: Float, progress: Float) {
                // The ring thickens with progress, from at least 1px up to spreadPx; for example,
                // a spread of 20 at progress 0.5 gives 10.
                val width = Math.max(1f, spreadPx * progress)
                paint.color = color
                // Alpha falls from 255 at the start to 0 at progress 1; for example, progress 0.5
                // gives 127.
                paint.alpha = (255 * (1 - progress)).toInt()
                paint.strokeWidth = width
                // A stroke is centred on its circle, so adding half the width keeps the ring's
                // inner edge on the radius and the ring grows outward only.
                canvas.drawCircle(centerX, centerY, radius + width / 2, paint)
            }
        }
    }

    /** A pulse of [durationMs] whose ring spreads [spreadPx]; pulses repeat after [repeatDelayMs]. */
    class PulsarAnimator @JvmOverloads constructor(
            private val effect: PulsarAnimation<PulsarStyle.PulsarRenderable>,
            private val durationMs: Long,
            private val spreadPx: Int,
            private val repeatDelayMs: Long = 0,
            private val repeatCount: Int = 0
    ) {

        /**
         * build takes its repeat count from its argument and leaves the size at 0. createStyle
         * uses the constructor's repeat count and fixes the size.
         */
        fun build(repeatCount: Int, context: Context): PulsarStyle =
                PulsarStyle(effect.createRenderable(), durationMs, spreadPx, repeatCount, repeatDelayMs)

        /** A style of a fixed [sizePx], repeating as this animator was made to. */
        fun createStyle(sizePx: Int, context: Context): PulsarStyle =
                PulsarStyle(effect.createRenderable(), durationMs, spreadPx, repeatCount, repeatDelayMs, sizePx)
    }
}
