/*
 * Plays a PulsarStyle through a repeating ValueAnimator whose progress is passed to the style's
 * renderable on every draw. A new style, a change to pulsingEnabled, or attaching to a window all
 * go through restart. restart cancels any running animator and starts a new one only when a style
 * is set, pulsing is enabled and the view is attached. Detaching cancels the animator.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/** A circle over the view it highlights, with a ring pulsing out of it while [pulsingEnabled]. */
class PulsarCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var style: PulsarStyle? = null
    private var animator: ValueAnimator? = null
    private var progress = 0f

    var pulsingEnabled = false
        set(value) {
            field = value
            restart()
        }

    fun setAnimator(style: PulsarStyle) {
        this.style = style
        requestLayout()
        restart()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = style?.sizePx ?: 0
        // A style with no fixed size leaves measuring to the layout parameters.
        if (size > 0) setMeasuredDimension(size, size) else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        val style = style ?: return
        // The circle leaves spreadPx on each side for the ring; for example, a 100px-wide view
        // with a spread of 20 gives radius 30, and the radius is clamped at 0.
        val radius = Math.min(width, height) / 2f - style.spreadPx
        style.renderable.draw(canvas, width / 2f, height / 2f, Math.max(0f, radius), style.spreadPx.toFloat(), progress)
    }

    private fun restart() {
        animator?.cancel()
        animator = null
        progress = 0f
        val style = style
        if (style != null && pulsingEnabled && isAttachedToWindow) {
            // Each cycle plays the pulse and then the pause. Values past durationMs clamp progress
            // to 1, so the ring stays fully faded during repeatDelayMs. For example, 600 ms plus
            // 400 ms makes a 1000 ms cycle, and progress reaches 1 at 600 ms.
            val cycle = style.durationMs + style.repeatDelayMs
            animator = ValueAnimator.ofFloat(0f, cycle.toFloat()).apply {
                duration = cycle
                repeatCount = style.repeatCount
                addUpdateListener {
                    progress = Math.min(1f, it.animatedValue as Float / style.durationMs)
                    invalidate()
                }
                start()
            }
        }
        // Redraws even when no animator starts, so a stopped view shows the circle at progress 0.
        invalidate()
    }
}
