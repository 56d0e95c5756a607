/*
 * Holds the fixed settings that PulsarCircleView reads on each restart, measure and draw. All of
 * them are read-only, so any change means building a new style and passing it to setAnimator.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.graphics.Canvas

/**
 * One pulse as [PulsarCircleView] plays it: what draws the ring, how long a pulse lasts, how far
 * the ring spreads, how often it repeats (as ValueAnimator counts, after the first) and the pause
 * between pulses; a [sizePx] above 0 fixes the view's size.
 */
class PulsarStyle(
        val renderable: PulsarRenderable,
        val durationMs: Long,
        val spreadPx: Int,
        val repeatCount: Int,
        val repeatDelayMs: Long = 0,
        val sizePx: Int = 0
) {

    /** Draws the ring around a circle of [radius] at a point of the pulse, [progress] from 0 to 1. */
    interface PulsarRenderable {
        fun draw(canvas: Canvas, centerX: Float, centerY: Float, radius: Float, spreadPx: Float, progress: Float)
    }
}
