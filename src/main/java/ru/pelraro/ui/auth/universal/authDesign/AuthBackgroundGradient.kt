/*
 * Supplies the auth screens' background as a three-layer gradient drawable and fades each layer's
 * colour toward the colours of an AuthAccount theme. createBackground has to run first, because it
 * sets gradientRadius and the three lateinit layer references that every update method and
 * animator listener reads. applyTheme then starts one 2000 ms animator per layer, each blending
 * that layer's start colour into its target and repainting on every frame. The start colours,
 * current colours and animationEnded are shared with the next applyTheme call, so an interrupted
 * fade resumes from the colour it had reached.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.ColorUtils
import android.util.DisplayMetrics
import android.view.View
import com.my.mail.R
import kotlin.properties.Delegates
import ru.pelraro.auth.AuthAccount
import ru.pelraro.ui.fragments.tutorial.doOnCancel
import ru.pelraro.ui.fragments.tutorial.doOnEnd
import ru.pelraro.utils.SystemBarUtils

internal class AuthBackgroundGradient(private val activity: Activity) {

    private lateinit var topGradient: GradientDrawable
    private lateinit var middleGradient: GradientDrawable
    private lateinit var bottomGradient: GradientDrawable

    private var topColorAnimator: ValueAnimator? = null
    private var middleColorAnimator: ValueAnimator? = null
    private var bottomColorAnimator: ValueAnimator? = null
    /**
     * Set by any cancel handler and cleared by applyTheme. While it is true, the doOnEnd handlers
     * leave the start colours alone, so they keep the mid-fade colour saved on cancel.
     */
    private var animationEnded = false

    private var gradientRadius: Float by Delegates.notNull()
    private var topStartColor = ContextCompat.getColor(activity, R.color.default_top_gradient)
    private var middleStartColor = ContextCompat.getColor(activity, R.color.default_middle_gradient)
    private var bottomStartColor = ContextCompat.getColor(activity, R.color.default_bottom_gradient)

    private var topCurrentColor = topStartColor
    private var middleCurrentColor = middleStartColor
    private var bottomCurrentColor = bottomStartColor

    private var theme: AuthAccount = AuthAccount.DEFAULT// в начале устанавливается та тема которая является основной

    fun createBackground(): Drawable {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Delegates.notNull throws IllegalStateException if an update reads the radius before this
        // line. The division is integer, so a 1921 px tall display gives 960f.
        gradientRadius = (displayMetrics.heightPixels / 2).toFloat()

        SystemBarUtils.setStatusBarColor(activity, 0)

        val window = activity.window
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        decorView.systemUiVisibility = uiOptions

        // The cast throws ClassCastException unless the resource is a LayerDrawable. The middle
        // layer is the one with id outer_gradient.
        val drawable = ContextCompat.getDrawable(activity.applicationContext, R.drawable.login_background_gradient) as LayerDrawable

        topGradient = drawable.findDrawableByLayerId(R.id.top_gradient) as GradientDrawable
        bottomGradient = drawable.findDrawableByLayerId(R.id.bottom_gradient) as GradientDrawable
        middleGradient = drawable.findDrawableByLayerId(R.id.outer_gradient) as GradientDrawable

        // Paints the layers with the current colours, so a background rebuilt after a fade keeps
        // the colours reached so far.
        updateTopGradient()
        updateMiddleGradient()
        updateBottomGradient()

        return drawable
    }

    fun applyTheme(theme: AuthAccount) {
        // Because theme starts as DEFAULT, a first call with DEFAULT returns here and the layers
        // keep the default resource colours.
        if (this.theme == theme) {
            return
        }
        this.theme = theme

        // Cancelling a running animator makes its handler copy the reached colour into the start
        // colour, which the new animators then fade from.
        topColorAnimator?.cancel()
        middleColorAnimator?.cancel()
        bottomColorAnimator?.cancel()

        topColorAnimator = createTopColorAnimator(topStartColor, ContextCompat.getColor(activity.applicationContext, theme.topColor))
        middleColorAnimator = createMiddleColorAnimator(middleStartColor, ContextCompat.getColor(activity.applicationContext, theme.middleColor))
        bottomColorAnimator = createBottomColorAnimator(bottomStartColor, ContextCompat.getColor(activity.applicationContext, theme.bottomColor))
        // Cleared only after the cancels above, which set it to true, so that the new animators'
        // doOnEnd handlers may store their targets.
        animationEnded = false

        topColorAnimator?.start()
        middleColorAnimator?.start()
        bottomColorAnimator?.start()
    }

    private fun createTopColorAnimator(colorFrom: Int, colorTo: Int): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // The update listener blends from topStartColor rather than from colorFrom, so the value
        // has to be stored here.
        topStartColor = colorFrom
        animator.doOnEnd {
            if (!animationEnded) {
                topStartColor = colorTo
            }
        }
        animator.doOnCancel { animationEnded = true; topStartColor = topCurrentColor }
        animator.addUpdateListener {
            // Example: animatedValue 0.5 gives the ARGB midpoint of the start colour and the
            // target, and 1.0 gives exactly colorTo.
            topCurrentColor = ColorUtils.blendARGB(topStartColor, colorTo, it.animatedValue as Float)
            updateTopGradient()
        }
        animator.duration = 2000
        return animator
    }

    private fun createMiddleColorAnimator(colorFrom: Int, colorTo: Int): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        middleStartColor = colorFrom
        animator.doOnEnd {
            if (!animationEnded) {
                middleStartColor = colorTo
            }
        }
        animator.doOnCancel { animationEnded = true; middleStartColor = middleCurrentColor }
        animator.addUpdateListener {
            middleCurrentColor = ColorUtils.blendARGB(middleStartColor, colorTo, it.animatedValue as Float)
            updateMiddleGradient()
        }
        animator.duration = 2000
        return animator
    }

    private fun createBottomColorAnimator(colorFrom: Int, colorTo: Int): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        bottomStartColor = colorFrom
        animator.doOnEnd {
            if (!animationEnded) {
                bottomStartColor = colorTo
            }
        }
        animator.doOnCancel { animationEnded = true; bottomStartColor = bottomCurrentColor }
        animator.addUpdateListener {
            bottomCurrentColor = ColorUtils.blendARGB(bottomStartColor, colorTo, it.animatedValue as Float)
            updateBottomGradient()
        }
        animator.duration = 2000
        return animator
    }

    /**
     * Fades from the current colour to fully transparent, centred at relative point (1, 0), the
     * top right corner.
     */
    private fun updateTopGradient() {
        val gradientVertices = intArrayOf(topCurrentColor, 0x0)

        topGradient.setGradientCenter(1f, 0f)
        topGradient.gradientRadius = gradientRadius
        topGradient.colors = gradientVertices
    }

    /**
     * All three entries are the same colour, so this layer is a flat fill whatever its direction.
     */
    private fun updateMiddleGradient() {
        val gradientVertices = intArrayOf(
            middleCurrentColor,
            middleCurrentColor,
            middleCurrentColor
        )
        middleGradient.colors = gradientVertices
        middleGradient.gradientType = GradientDrawable.LINEAR_GRADIENT
    }

    /**
     * Mirror of the top layer, centred at relative point (0, 1), the bottom left corner.
     */
    private fun updateBottomGradient() {
        val gradientVertices = intArrayOf(bottomCurrentColor, 0x0)

        bottomGradient.setGradientCenter(0f, 1f)
        bottomGradient.gradientRadius = gradientRadius
        bottomGradient.colors = gradientVertices
    }
}
