/*
 * Base view for mail plates that expand and collapse their content. The content view's height is
 * animated frame by frame while the container visibility, the fade and slide of the animated
 * views, and the arrow turn are all set off together. A shared animating flag drops expand and
 * collapse requests while an animation runs, and the animation listener clears it when the height
 * animation ends. Subclasses supply the content, arrow, container and animated views, and get a
 * cached view lookup and an amount-truncating helper.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import android.content.Context
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout

import com.my.mail.R

abstract class AbstractPlate(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    enum class PlatePaymentStatus constructor() {
        @Suppress("unused")
        DEFAULT,
        @Suppress("unused")
        AWAITING,
        SUCCESS
    }

    /** Кэш view, найденных по id  */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set in runAnimation and cleared only by the listener attached in prepareAnimation, so a
     * second expand or collapse during the 200 ms run is ignored.
     */
    private var animating: Boolean = false
    /**
     * Collapsed height in pixels, read once from a dimension resource; the collapse animation
     * shrinks the content down to this value.
     */
    protected val contentHeight: Int

    private val interpolator = FastOutSlowInInterpolator()

    init {
        contentHeight = context.resources.getDimensionPixelSize(R.dimen.mail_view_plate_main_content_height)
    }

    abstract fun hasContent(): Boolean

    abstract fun getContentView(): ViewGroup

    abstract fun getArrowView(): View

    abstract fun getContainerView(): View

    abstract fun getAnimatedViews(): Array<out View>

    fun expand() {
        // A zero offset makes animateViews fade the views fully in; the arrow turns -180 degrees
        // here and +180 on collapse, so repeated toggles return it to where it started.
        runAnimation(createExpandAnimation(), View.VISIBLE, 0f, -180f)
    }

    fun collapse() {
        // The negative offset slides the animated views upward, and because it is below zero
        // animateViews also fades them out.
        runAnimation(createCollapseAnimation(), View.GONE,
                -context.resources.getDimension(R.dimen.mail_view_plate_animation_offset_for_content), 180f)
    }

    /**
     * Grows the content to its measured height without touching the animating flag, the container
     * visibility or the arrow, and only when the subclass reports content.
     */
    protected fun expandIfVisible() {
        if (hasContent()) {
            prepareAnimation(createExpandAnimation())
        }
    }

    private fun runAnimation(
            animation: Animation,
            visibility: Int,
            translateY: Float,
            rotation: Float
    ) {
        if (animating) {
            return
        }
        animating = true
        prepareAnimation(animation)
        // Visibility is switched at the start rather than at the end, so on expand the container
        // is already shown while the height grows.
        getContainerView().visibility = visibility
        animateViews(translateY)
        getArrowView().animate()
                .rotationBy(rotation)
                .setInterpolator(interpolator)
                .setDuration(200)
    }

    private fun prepareAnimation(animation: Animation) {
        animation.duration = 200
        animation.interpolator = interpolator
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // startAnimation runs on the plate itself, and applyTransformation then changes the
        // content view's layout height on each frame.
        startAnimation(animation)
    }

    /**
     * Measures the content at its current width with a near-unbounded AT_MOST height to learn its
     * full wrapped height, then animates from the current height to it; for example, going from
     * 100 to 300 px, the height at time 0.5 is 100 + 200 * 0.5 = 200.
     */
    private fun createExpandAnimation(): Animation {
        // максимально допустимый размер для MeasureSpec
        getContentView().measure(
                View.MeasureSpec.makeMeasureSpec(getContentView().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((1 shl 30) - 1, View.MeasureSpec.AT_MOST))
        val targetHeight = getContentView().measuredHeight
        val initHeight = getContentView().height

        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                getContentView().layoutParams.height = if (interpolatedTime.toInt() > 1) ViewGroup.LayoutParams.WRAP_CONTENT
                else initHeight + ((targetHeight - initHeight) * interpolatedTime).toInt()
                getContentView().requestLayout()
            }
        }
        return animation
    }

    private fun createCollapseAnimation(): Animation {
        // Starts from the last measured height and moves linearly to contentHeight; for example,
        // from 300 to 100 px, the height at time 0.5 is 300 - 100 = 200.
        val initHeight = getContentView().measuredHeight
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                getContentView().layoutParams.height = initHeight - (interpolatedTime * (initHeight - contentHeight)).toInt()
                getContentView().requestLayout()
            }
        }
        return animation
    }

    private fun animateViews(translateY: Float) {
        // Zero, as on expand, gives alpha 1, and any negative offset, as on collapse, gives alpha
        // 0.
        val targetAlpha = if (translateY >= 0) 1f else 0f
        for (v in getAnimatedViews()) {
            v.animate()
                    .translationY(translateY)
                    .alpha(targetAlpha)
                    .setInterpolator(interpolator)
                    .setDuration(200)
        }
    }

    /**
     * Keeps at most ten characters and appends an ellipsis when cut, so "12345678901234" becomes
     * "1234567890…", while strings of ten or fewer characters come back unchanged.
     */
    protected fun truncate(payAmount: String): String {
        if (payAmount.length <= 10) {
            return payAmount
        }
        val truncated = payAmount.substring(0, 10)
        return String.format("%s%s", truncated, '\u2026')
    }

    /**
     * The map is created lazily on first use; a lookup that returned null is stored but fetched
     * again next time, because a null entry counts as a miss.
     */
    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object
}
