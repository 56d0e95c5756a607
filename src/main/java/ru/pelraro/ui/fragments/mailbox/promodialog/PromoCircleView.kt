/*
 * Draws one translucent filled circle and animates it. animateReveal grows the radius from zero to
 * a maximum while sliding the center between two points, then notifies the listener. moveCenterY
 * shifts the center vertically, with or without animation. radius starts at Integer.MIN_VALUE, so
 * isVisible is false until a reveal starts.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.my.mail.R
import ru.pelraro.ui.fragments.tutorial.doOnEnd
import kotlin.math.roundToInt

class PromoCircleView(context: Context) : View(context, null, 0) {
    interface AnimationEndListener {
        fun onAnimationEnd()
    }

    private var maxRadius = 0
    private var radius = Integer.MIN_VALUE
    private val center = Point()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var listener: AnimationEndListener? = null

    init {
        paint.color = ContextCompat.getColor(context, R.color.promo_circle_color)
        // Alpha 224 of 255 replaces the color resource's own alpha and keeps the circle slightly
        // see-through.
        paint.alpha = 224
    }

    fun moveCenterY(y: Int, animate: Boolean, duration: Long) {
        if (animate) {
            // Runs from the current y to y pixels further; for example, center 300 with y -50 goes
            // from 300 to 250. The x value is reread on every frame.
            val src = center.y
            val animator = ValueAnimator.ofInt(src, src + y).apply {
                setDuration(duration)
                interpolator = FastOutSlowInInterpolator()
            }
            animator.addUpdateListener {
                center.set(center.x, it.animatedValue as Int)
                invalidate()
            }
            animator.start()
        } else {
            center.offset(0, y)
            invalidate()
        }
    }

    fun animateReveal(fromX: Int, fromY: Int, toX: Int, toY: Int,
                      maxRadius: Int, duration: Long) {
        this.maxRadius = maxRadius
        center.set(fromX, fromY)
        val dx = toX - fromX
        val dy = toY - fromY
        radius = 0
        val animator = ValueAnimator.ofInt(0, maxRadius).apply {
            setDuration(duration)
            interpolator = AccelerateDecelerateInterpolator()
        }
        animator.addUpdateListener {
            radius = it.animatedValue as Int
            // The center moves by the animated fraction of the offset. For example, going from
            // (0,0) to (100,40) at fraction 0.5 puts the center at (50,20), while the radius
            // follows the same interpolator.
            center.set(fromX + (dx * it.animatedFraction).roundToInt(), fromY + (dy * it.animatedFraction).roundToInt())
            invalidate()
        }
        animator.doOnEnd { listener?.onAnimationEnd() }
        animator.start()
    }

    /**
     * Also true before any reveal, because radius starts at Integer.MIN_VALUE and maxRadius at 0.
     */
    fun isGrowing() = radius < maxRadius

    fun isVisible() = radius >= 0

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), radius.toFloat(), paint)
    }
}
