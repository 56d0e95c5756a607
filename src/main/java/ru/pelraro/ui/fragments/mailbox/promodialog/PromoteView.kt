/*
 * Draws a spotlight overlay: a transparent circular hole over a target view, a larger circle
 * revealed around it, and an icon, a description text, a pulsing ring and an optional arrow placed
 * next to the hole. showPromo builds the Hole, the PromoCircleView and the pulsar children, and
 * the first layout pass shifts the hole centre from window coordinates into this view's
 * coordinates. onMeasure and onLayout then choose a placement from the hole's third of the screen
 * width and band of the screen height. dispatchDraw starts the reveal, and onAnimationEnd marks
 * the overlay ready and runs any move that setTargetCoordinates deferred. A touch listener sorts
 * taps into the hole, the reveal circle or the area outside both.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.my.mail.R
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarAnimation
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarStyle.PulsarRenderable
import ru.pelraro.ui.fragments.tutorial.touch.GestureTouchListener
import ru.pelraro.util.PromoAnimationHelper

/**
 * Children with ids feature_icon and feature_description must be added, for example by inflation,
 * before measuring, drawing or showPromo. icon and textView are lateinit, so reading them earlier
 * throws. Implementing the circle's animation-end callback tells the overlay when the reveal has
 * finished.
 */
class PromoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ViewGroup(context, attrs, defStyle), PromoCircleView.AnimationEndListener {

    /**
     * Holds the hole centre, the radius it grows to and its current radius. The centre is in
     * window coordinates until the layout listener shifts it, and in this view's coordinates after
     * that. onMeasure, onLayout, drawArrow and the touch listener all base their decisions on this
     * one object.
     */
    inner class Hole(var centerX: Float, var centerY: Float, val maxRadius: Int) {

        /**
         * CLEAR mode wipes the destination pixels inside the drawn shape. Because dispatchDraw
         * draws the hole last, this removes whatever the children drew inside the circle.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        /**
         * Starts at 0 and is raised by animateRadius. onLayout falls back to it as the ring's half
         * width, and the touch listener uses it for the hole's hit square.
         */
        var radius: Int = 0

        /**
         * Grows the radius from 0 to maxRadius over 400 ms. Each frame writes to whichever Hole
         * the outer view holds at that moment, not necessarily this instance, and invalidates so
         * the cleared circle is redrawn at the new size.
         */
        fun animateRadius() {
            ValueAnimator.ofInt(0, maxRadius).apply {
                duration = 400
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { this@PromoteView.hole?.radius = animatedValue as Int; invalidate() }
                start()
            }
        }

        fun draw(canvas: Canvas) {
            canvas.drawCircle(centerX, centerY, radius.toFloat(), paint)
        }

        /**
         * Splits the screen width into thirds using integer division. Example: a width of 1080
         * gives parts of 360, so centerX 200 is LEFT, 800 is RIGHT, and exactly 360 or 720 count
         * as MIDDLE.
         */
        fun getHorizontalPosition(): HorizontalPosition {
            val parts = screenWidth() / 3
            return when {
                centerX < parts -> HorizontalPosition.LEFT
                centerX > parts * 2 -> HorizontalPosition.RIGHT
                else -> HorizontalPosition.MIDDLE
            }
        }

        /**
         * The bands are uneven: above 45% of the screen height is TOP, below 60% is BOTTOM, and
         * the rest is MIDDLE. Example: a height of 2000 makes centres under 900 TOP and centres
         * over 1200 BOTTOM.
         */
        fun getVerticalPosition(): VerticalPosition {
            val height = screenHeight()
            return when {
                centerY < 0.45 * height -> VerticalPosition.TOP
                centerY > 0.6 * height -> VerticalPosition.BOTTOM
                else -> VerticalPosition.MIDDLE
            }
        }

    }

    enum class HorizontalPosition { LEFT, MIDDLE, RIGHT }
    enum class VerticalPosition { TOP, MIDDLE, BOTTOM }

    /**
     * The touch listener calls onPromoClick after a handled tap inside the hole's square. It calls
     * onOutsideClick after a handled tap outside both the square and the reveal circle.
     */
    interface PromoListener {
        fun onPromoClick()
        fun onOutsideClick()
    }

    /**
     * Holds at most one deferred move. A later setTargetCoordinates call made before the reveal
     * ends replaces the earlier one.
     */
    private var pendingLayoutAction: Runnable? = null
    private lateinit var icon: ImageView
    private lateinit var textView: TextView
    var listener: PromoListener? = null
    /**
     * Set at the end of showPromo. dispatchDraw draws the arrow only when this is true, and the
     * bottom-edge and landscape layouts reserve arrowHeight of room for it.
     */
    private var showArrow = false

    private var pulsarView: View? = null
    private var hole: Hole? = null
    private var promoCircle: PromoCircleView? = null
    private var promoView: View? = null
    /**
     * False from showPromo until onAnimationEnd. While it is false, setTargetCoordinates only
     * stores the move instead of running it.
     */
    private var overlayReady: Boolean = false
    /**
     * Centre of the reveal circle. animateHole computes it, and the touch listener's circle test
     * reads it afterwards.
     */
    private val holeOffset = Point()
    /**
     * showPromo clears this when the icon URL is blank, and onMeasure then skips measuring the
     * icon.
     */
    private var hasIcon = true

    private val holeRadius = context.resources.getDimensionPixelSize(R.dimen.promote_view_radius)
    private val xOffset = context.resources.getDimensionPixelSize(R.dimen.promote_view_x_offset)
    private val viewMargin = context.resources.getDimensionPixelSize(R.dimen.promote_view_margin_from_view_to_promote)
    private val yOffset = context.resources.getDimensionPixelSize(R.dimen.promote_view_y_offset)
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.promote_view_icon_size)
    private val textWidth = context.resources.getDimensionPixelSize(R.dimen.promote_view_text_width)
    private val arrowWidth = context.resources.getDimensionPixelSize(R.dimen.promote_view_arrow_width)
    private val screenMargin = context.resources.getDimensionPixelSize(R.dimen.promote_view_margin_from_edge_of_screen)
    private val bigCircleMargin = context.resources.getDimensionPixelSize(R.dimen.promote_view_margin_from_edge_of_big_circle)
    private val textIconSpace = context.resources.getDimensionPixelSize(R.dimen.promote_view_space_between_text_and_icon)

    /**
     * Filled once by the layout listener with this view's position in the window. The hole
     * conversion and movePromoToNewPosition subtract it to turn window coordinates into local
     * ones.
     */
    private val windowLocation = intArrayOf(0, 0)
    private var arrowHeight: Int = 0
    /**
     * init gives both arrow drawables the same bounds. The non-null assertion throws if a drawable
     * cannot be loaded.
     */
    private val arrowDrawable: Drawable = context.getDrawable(R.drawable.ic_promo_arrow)!!
    private val arrowMirroredDrawable: Drawable = context.getDrawable(R.drawable.ic_promo_arrow_mirrored)!!

    init {
        setOnTouchListener(PromoTouchListener())

        // Scales the arrow height to keep the drawable's aspect ratio at the configured width,
        // rounding down to whole pixels. Example: a 48 by 24 intrinsic drawable with arrowWidth 96
        // gives arrowHeight 48.
        arrowHeight = (arrowDrawable.intrinsicHeight * arrowWidth) / arrowDrawable.intrinsicWidth
        arrowDrawable.setBounds(0, 0, arrowWidth, arrowHeight)
        arrowMirroredDrawable.setBounds(0, 0, arrowWidth, arrowHeight)

        // One-shot listener. On the first layout change it converts the hole centre from window
        // coordinates to this view's coordinates and requests a new layout, so the children are
        // placed around the shifted centre. It then removes itself so the subtraction is never
        // applied twice.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                getLocationInWindow(windowLocation)
                hole?.run {
                    centerX -= windowLocation[0]
                    centerY -= windowLocation[1]
                }
                requestLayout()
                removeOnLayoutChangeListener(this)
            }
        })
    }

    /**
     * Moves the hole to a target view that is now at newCoordinates, given in window coordinates.
     * Arrays with fewer than two entries are ignored.
     */
    fun setTargetCoordinates(newCoordinates: IntArray) {
        if (newCoordinates.size < 2) {
            return
        }

        // the move is deferred until the reveal animation has finished
        if (!overlayReady) {
            pendingLayoutAction = Runnable { movePromoToNewPosition(newCoordinates) }
            return
        }

        movePromoToNewPosition(newCoordinates)
    }

    /**
     * Captures the icon and description children by id as they are added through this overload.
     * The casts throw if a child with one of these ids has another type. Children with other ids
     * are simply added.
     */
    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        super.addView(view, params)
        when {
            view?.id == R.id.feature_icon -> icon = view as ImageView
            view?.id == R.id.feature_description -> textView = view as TextView
        }
    }

    /**
     * Measures the pulsar with the parent's specs, the reveal circle at most screen size, and the
     * icon at exactly iconSize when there is one. It then limits the text to the space onLayout
     * will give it next to the hole. Before showPromo the hole is null, so only this view's own
     * default size is set.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        pulsarView?.run {
            measureChild(this, widthMeasureSpec, heightMeasureSpec)
        }

        hole?.run {
            measureChild(
                promoCircle,
                View.MeasureSpec.makeMeasureSpec(screenWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight(), View.MeasureSpec.AT_MOST)
            )

            if (hasIcon) {
                measureChild(
                    icon,
                    View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY)
                )
            }

            val horizontalPosition = getHorizontalPosition()
            val verticalPosition = getVerticalPosition()
            val centerX = this.centerX.toInt()
            val centerY = this.centerY.toInt()
            // Uses the pulsar's half width as the ring's radius. This is 0 before the pulsar is
            // measured, and the hole's current radius is used instead.
            val circleWidthHalf = pulsarView?.measuredWidth?.div(2) ?: 0
            val radiusForMeasure = if (circleWidthHalf > 0) circleWidthHalf else radius

            // In top and bottom corners the text goes beside the ring, and in the centre cell it
            // goes below the icon. Every other cell gets the plain width cap: middle-left,
            // middle-right, top-middle and bottom-middle.
            when {
                horizontalPosition == HorizontalPosition.LEFT && verticalPosition != VerticalPosition.MIDDLE
                -> measureTextLeft(centerX, radiusForMeasure)

                horizontalPosition == HorizontalPosition.RIGHT && verticalPosition != VerticalPosition.MIDDLE
                -> measureTextRight(centerX, radiusForMeasure)

                horizontalPosition == HorizontalPosition.MIDDLE && verticalPosition == VerticalPosition.MIDDLE
                -> measureTextBelowIcon(centerY, radiusForMeasure)

                else -> measureTextDefault()
            }
        }
    }

    /**
     * The text starts at the ring's right edge and may use up to textWidth, clipped at the right
     * screen margin. Example: centerX 100, half 60, textWidth 400, screen 1080 and margin 32 give
     * start 160, end min(560, 1048) = 560, width 400.
     */
    private fun measureTextLeft(centerX: Int, halfOfWidthSize: Int) {
        val start = centerX + halfOfWidthSize
        val end = Math.min(start + textWidth, screenWidth() - screenMargin)
        measureChild(
            textView,
            View.MeasureSpec.makeMeasureSpec(end - start, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight() / 2, View.MeasureSpec.AT_MOST)
        )
    }

    /**
     * Mirror of measureTextLeft: the text ends at the ring's left edge and starts no closer than
     * screenMargin to the left edge. Example: centerX 980 and half 60 give end 920, start max(520,
     * 32) = 520, width 400.
     */
    private fun measureTextRight(centerX: Int, halfOfWidthSize: Int) {
        val end = centerX - halfOfWidthSize
        val start = Math.max(end - textWidth, screenMargin)
        measureChild(
            textView,
            View.MeasureSpec.makeMeasureSpec(end - start, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight() / 2, View.MeasureSpec.AT_MOST)
        )
    }

    /**
     * The height limit runs from below the ring, the icon and the text-icon gap down to the bottom
     * screen margin. It reads icon.measuredHeight, so the icon must be measured first, as
     * onMeasure does above.
     */
    private fun measureTextBelowIcon(centerY: Int, halfOfHeightSize: Int) {
        val textStart = centerY + halfOfHeightSize + icon.measuredHeight + textIconSpace
        val textEnd = screenHeight() - screenMargin
        measureChild(
            textView,
            View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(textEnd - textStart, View.MeasureSpec.AT_MOST)
        )
    }

    /**
     * Used when the text is stacked with the icon rather than beside the ring. It caps only the
     * width at textWidth and the height at half the screen.
     */
    private fun measureTextDefault() {
        measureChild(
            textView,
            View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenHeight() / 2, View.MeasureSpec.AT_MOST)
        )
    }

    /**
     * Lays out the reveal circle over this view's full bounds and the pulsar as a square centred
     * on the hole. It then hands the icon and text to a placement routine: layoutLandscape in
     * landscape, otherwise one of nine routines picked by the hole's vertical band and horizontal
     * third.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        hole?.let {
            promoCircle?.layout(left, top, right, bottom)

            // Half the pulsar's measured width, or the hole's current radius when there is no
            // pulsar. Every placement routine treats this value as the ring's radius.
            val circleWidthHalf = pulsarView?.run { measuredWidth / 2 } ?: it.radius
            pulsarView?.layout(
                it.centerX.toInt() - circleWidthHalf,
                it.centerY.toInt() - circleWidthHalf,
                it.centerX.toInt() + circleWidthHalf,
                it.centerY.toInt() + circleWidthHalf
            )

            val horizontalPosition = it.getHorizontalPosition()
            val verticalPosition = it.getVerticalPosition()
            val centerX = it.centerX.toInt()
            val centerY = it.centerY.toInt()

            if (isLandscape()) {
                layoutLandscape(centerX, centerY, it.maxRadius, circleWidthHalf, left, top, right, bottom)
                return
            }

            when {
                verticalPosition == VerticalPosition.TOP -> when {
                    horizontalPosition == HorizontalPosition.LEFT
                    -> layoutAboveLeft(centerX, centerY, circleWidthHalf, left, top, right, bottom)

                    horizontalPosition == HorizontalPosition.MIDDLE
                    -> layoutAboveCenter(centerX, centerY, circleWidthHalf, left, top, right, bottom)

                    else -> layoutAboveRight(centerX, centerY, circleWidthHalf, left, top, right, bottom)
                }

                verticalPosition == VerticalPosition.MIDDLE -> when {
                    horizontalPosition == HorizontalPosition.LEFT
                    -> layoutLeftCenter(centerX, centerY, circleWidthHalf, left, top, right, bottom)

                    horizontalPosition == HorizontalPosition.MIDDLE
                    -> layoutCenterMiddle(centerX, centerY, circleWidthHalf, left, top, right, bottom)

                    else -> layoutRightCenter(centerX, centerY, circleWidthHalf, left, top, right, bottom)
                }

                verticalPosition == VerticalPosition.BOTTOM -> when {
                    horizontalPosition == HorizontalPosition.LEFT
                    -> layoutBelowLeft(centerX, centerY, circleWidthHalf, left, top, right, bottom)

                    horizontalPosition == HorizontalPosition.MIDDLE
                    -> layoutBelowCenter(centerX, centerY, circleWidthHalf, left, top, right, bottom)

                    else -> layoutBelowRight(centerX, centerY, circleWidthHalf, left, top, right, bottom)
                }
            }
        }
    }

    /**
     * While the reveal circle reports it is not visible, each draw only starts the reveal and
     * draws no children. After that, children draw first, the arrow is added once the circle has
     * stopped growing, and the hole is drawn last so its CLEAR paint cuts through everything
     * beneath it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        hole?.let {
            if (promoCircle?.isVisible() == false) {
                animateHole(it)
                return
            }

            super.dispatchDraw(canvas)
            // if we have circle, but media view isn't visible for now
            if (promoCircle?.isGrowing() == true) {
                textView.visibility = View.INVISIBLE
                icon.visibility = View.INVISIBLE
                pulsarView?.visibility = View.INVISIBLE
            } else {
                textView.visibility = View.VISIBLE
                icon.visibility = View.VISIBLE
                pulsarView?.visibility = View.VISIBLE
                if (showArrow) {
                    drawArrow(canvas, it)
                }
            }
            it.draw(canvas)
        }
    }

    /**
     * Computes holeOffset sideways in landscape or vertically in portrait. It then passes the hole
     * centre, holeOffset, holeRadius and a 400 ms duration to the circle's reveal.
     */
    private fun animateHole(it: Hole) {
        if (isLandscape()) {
            offsetHorizontally(it)
        } else {
            offsetVertically(it)
        }

        promoCircle?.animateReveal(
            it.centerX.toInt(),
            it.centerY.toInt(),
            holeOffset.x,
            holeOffset.y,
            holeRadius,
            400L
        )
    }

    /**
     * Landscape. The centre starts one holeRadius beyond the hole on the side nearer the screen
     * edge. For each of the text's two outer corners lying outside a circle of holeRadius minus
     * bigCircleMargin, only x is shifted so that circle's extreme x lands on the corner's x.
     * Example: centre x 100, radius 300, corner x 500 give a shift of 500 − 100 − 300 = 100, so
     * the right edge reaches 500.
     */
    private fun offsetHorizontally(it: Hole) {
        val smallCircleRadius = holeRadius - bigCircleMargin
        val splitPoint = screenWidth() / 2

        if (it.centerX < splitPoint) {
            holeOffset.set(it.centerX.toInt() - holeRadius, it.centerY.toInt())
            val textViews = arrayOf(
                Point(textView.x.toInt() + textView.width, textView.y.toInt()),
                Point(textView.x.toInt() + textView.width, textView.y.toInt() + textView.height)
            )
            for (point in textViews) {
                if (!isPointInsideCircle(point, holeOffset.x, holeOffset.y, smallCircleRadius)) {
                    holeOffset.offset(point.x - holeOffset.x - smallCircleRadius, 0)
                }
            }
        } else {
            holeOffset.set(it.centerX.toInt() + holeRadius, it.centerY.toInt())
            val textViews = arrayOf(
                Point(textView.x.toInt(), textView.y.toInt()),
                Point(textView.x.toInt(), textView.y.toInt() + textView.height)
            )
            for (point in textViews) {
                if (!isPointInsideCircle(point, holeOffset.x, holeOffset.y, smallCircleRadius)) {
                    holeOffset.offset(point.x - holeOffset.x + smallCircleRadius, 0)
                }
            }
        }
    }

    /**
     * Portrait. Starting from offsetByVerticalPosition, it checks the icon's two top corners and
     * the text's two bottom corners, in that order, against the already shifted centre. For each
     * corner outside a circle of holeRadius minus bigCircleMargin, the centre moves only
     * vertically.
     */
    private fun offsetVertically(it: Hole) {
        offsetByVerticalPosition(it)
        var offsetX: Double
        var offsetY: Double
        val smallCircleRadius = holeRadius - bigCircleMargin
        val mediaViews = arrayOf(
            Point(icon.x.toInt(), icon.y.toInt()),
            Point(icon.x.toInt() + icon.width, icon.y.toInt()),
            Point(textView.x.toInt(), textView.y.toInt() + textView.height),
            Point(textView.x.toInt() + textView.width, textView.y.toInt() + textView.height)
        )
        // Here dx is the corner's horizontal distance and sqrt(r² − dx²) the circle's half-height
        // at that x. The centre moves until the lower or upper boundary passes through the corner.
        // Example: r 300, dx 180 and dy 400 give a half-height of 240, so the centre moves down
        // 160. When |dx| exceeds r the root is NaN, and toInt turns NaN into 0, so the centre
        // stays put.
        mediaViews.forEach {
            if (!isPointInsideCircle(it, holeOffset.x, holeOffset.y, smallCircleRadius)) {
                offsetX = (holeOffset.x - it.x).toDouble()
                offsetY = (it.y - holeOffset.y).toDouble()

                offsetY = when {
                    offsetY >= 0 -> offsetY - Math.sqrt(smallCircleRadius * smallCircleRadius - offsetX * offsetX)
                    else -> offsetY + Math.sqrt(smallCircleRadius * smallCircleRadius - offsetX * offsetX)
                }

                holeOffset.offset(0, offsetY.toInt())
            }
        }
    }

    /**
     * Sets the initial portrait offset. x moves by xOffset towards the nearer side edge: left of
     * centre for holes in the left half, right otherwise. y moves by yOffset: up for TOP holes,
     * down for MIDDLE and BOTTOM ones.
     */
    private fun offsetByVerticalPosition(it: Hole) {
        val splitPoint = screenWidth() / 2
        when (it.getVerticalPosition()) {
            VerticalPosition.TOP -> when {
                it.centerX < splitPoint -> holeOffset.set(it.centerX.toInt() - xOffset, it.centerY.toInt() - yOffset)
                else -> holeOffset.set(it.centerX.toInt() + xOffset, it.centerY.toInt() - yOffset)
            }
            else -> when {
                it.centerX < splitPoint -> holeOffset.set(it.centerX.toInt() - xOffset, it.centerY.toInt() + yOffset)
                else -> holeOffset.set(it.centerX.toInt() + xOffset, it.centerY.toInt() + yOffset)
            }
        }
    }

    /**
     * Chooses the drawable, position and rotation from the same cell onLayout used. The bounds
     * start at (0,0), so translate sets the arrow's top-left corner relative to the text.
     * Middle-left and centre cells get no arrow, and save/restore keep the transform from leaking
     * into later drawing.
     */
    private fun drawArrow(canvas: Canvas, it: Hole) {
        canvas.save()

        val horizontalPositionByCircle = it.getHorizontalPosition()
        val verticalPositionByCircle = it.getVerticalPosition()

        if (isLandscape()) {
            if (it.centerX < screenWidth() / 2) {
                canvas.translate(textView.x, textView.y + textView.height + arrowHeight / 2)
                arrowMirroredDrawable.draw(canvas)
            } else {
                canvas.translate(textView.x + textView.width - arrowWidth, textView.y + textView.height + arrowHeight / 2)
                arrowDrawable.draw(canvas)
            }

            // Restoring before the early return keeps the save above matched on this path as well.
            canvas.restore()
            return
        }

        when (verticalPositionByCircle) {
            VerticalPosition.TOP -> when (horizontalPositionByCircle) {
                HorizontalPosition.LEFT -> {
                    canvas.translate(textView.x, textView.y + textView.height + arrowHeight / 2)
                    arrowMirroredDrawable.draw(canvas)
                }
                HorizontalPosition.MIDDLE -> {
                    canvas.translate(textView.x + textView.width, textView.y - arrowHeight / 2)
                    canvas.rotate(270f)
                    arrowDrawable.draw(canvas)
                }
                HorizontalPosition.RIGHT -> {
                    canvas.translate(textView.x + textView.width - arrowWidth, textView.y + textView.height + arrowHeight / 2)
                    arrowDrawable.draw(canvas)
                }
            }
            VerticalPosition.MIDDLE -> when (horizontalPositionByCircle) {
                HorizontalPosition.LEFT -> { /* no arrow */ }
                HorizontalPosition.MIDDLE -> { /* no arrow */ }
                HorizontalPosition.RIGHT -> {
                    canvas.translate(textView.x + textView.width + arrowHeight, textView.y - arrowWidth)
                    canvas.rotate(120f)
                    arrowMirroredDrawable.draw(canvas)
                }
            }
            VerticalPosition.BOTTOM -> when (horizontalPositionByCircle) {
                HorizontalPosition.LEFT -> {
                    canvas.translate(textView.x, textView.y + textView.height + arrowHeight / 2)
                    arrowMirroredDrawable.draw(canvas)
                }
                HorizontalPosition.MIDDLE -> {
                    canvas.translate(textView.x + textView.width + arrowHeight, textView.y + textView.height)
                    canvas.rotate(270f)
                    arrowMirroredDrawable.draw(canvas)
                }
                HorizontalPosition.RIGHT -> {
                    canvas.translate(textView.x + textView.width - arrowWidth, textView.y + textView.height + arrowHeight / 2)
                    arrowDrawable.draw(canvas)
                }
            }
        }

        canvas.restore()
    }

    /**
     * The text goes on the side of the hole facing the screen centre, starts at the ring's edge,
     * and is at most textWidth wide within the margins. The icon's top lines up with the hole's
     * top, centerY minus maxRadius, with the text below it. Only the first matching correction
     * runs: lifting the stack by its overflow past the bottom margin, or else pushing the icon
     * down to the top margin.
     */
    private fun layoutLandscape(centerX: Int, centerY: Int, maxRadius: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textEnd: Int
        val textStart: Int

        if (centerX > screenWidth() / 2) {
            textEnd = centerX - circleWidthHalf
            textStart = Math.max(textEnd - textWidth, left + screenMargin)
        } else {
            textStart = centerX + circleWidthHalf
            textEnd = Math.min(textStart + textWidth, right - screenMargin)
        }

        var iconStart = centerY - maxRadius
        var iconEnd = iconStart + icon.measuredHeight
        var textStartVertical = iconEnd + textIconSpace
        var textEndVertical = textStartVertical + textView.measuredHeight
        // Shadows the field: the room reserved under the text is the arrow's height, because the
        // arrow is drawn below the text.
        val arrowWidth = if (showArrow) arrowHeight else 0
        // Example with top 0: centerY 300, maxRadius 100, icon 48, gap 16, text 200, bottom 720,
        // margin 32 and arrow 40. The text ends at 464, and 504 stays within 688, while the icon
        // top at 200 is below the top margin, so nothing moves.
        when {
            textEndVertical + arrowWidth > bottom - screenMargin
            -> {
                val diff = (textEndVertical + arrowWidth - (bottom - screenMargin))
                iconStart -= diff
            }
            iconStart < top + screenMargin -> {
                iconStart += top + screenMargin - iconStart
            }
        }

        iconEnd = iconStart + icon.measuredHeight
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)

        textStartVertical = iconEnd + textIconSpace
        textEndVertical = textStartVertical + textView.measuredHeight
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, textEnd)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)
    }

    /**
     * The text sits right of the ring and is centred vertically on the hole. The icon's bottom is
     * placed textIconSpace above centerY minus half the text height, so the text below starts
     * exactly there. Example: centerY 300, text 120, gap 16, icon 48 give an icon at 176–224 and
     * text at 240–360. If the icon would rise past the top margin it is pinned there and the text
     * moves down.
     */
    private fun layoutAboveLeft(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textStart = centerX + circleWidthHalf
        val textEnd = Math.min(textStart + textWidth, right - screenMargin)

        var iconEnd = centerY - textView.measuredHeight / 2 - textIconSpace
        var iconStart = iconEnd - icon.measuredHeight
        if (iconStart < top + screenMargin) {
            iconStart = top + screenMargin
        }
        iconEnd = iconStart + icon.measuredHeight
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)

        val textStartVertical = iconEnd + textIconSpace
        val textEndVertical = textStartVertical + textView.measuredHeight
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, textEnd)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)
    }

    /**
     * Mirror of layoutAboveLeft. The text ends at the ring's left edge and starts up to textWidth
     * earlier, but no closer than screenMargin to the left bound. The icon shares the text's
     * start.
     */
    private fun layoutAboveRight(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textEnd = centerX - circleWidthHalf
        val textStart = Math.max(textEnd - textWidth, left + screenMargin)

        var iconEnd = centerY - textView.measuredHeight / 2 - textIconSpace
        var iconStart = iconEnd - icon.measuredHeight
        if (iconStart < top + screenMargin) {
            iconStart = top + screenMargin
        }
        iconEnd = iconStart + icon.measuredHeight
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)

        val textStartVertical = iconEnd + textIconSpace
        val textEndVertical = textStartVertical + textView.measuredHeight
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, textEnd)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)
    }

    /**
     * Icon and text stack below the ring, left-aligned with the ring's left edge, which is clamped
     * to the left margin. The text width is capped by textWidth and the right margin.
     */
    private fun layoutAboveCenter(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textStart = Math.max(centerX - circleWidthHalf, left + screenMargin)
        val textEnd = Math.min(textStart + textWidth, right - screenMargin)

        val iconStart = centerY + circleWidthHalf
        val iconEnd = iconStart + icon.measuredHeight
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)

        val textStartVertical = iconEnd + textIconSpace
        val textEndVertical = textStartVertical + textView.measuredHeight
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, textEnd)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)
    }

    /**
     * The text starts only half the ring's radius to the right of the hole centre, so it overlaps
     * the ring horizontally. Icon and text stack below the ring, and the whole stack is lifted by
     * any overflow past the bottom margin.
     */
    private fun layoutLeftCenter(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textStart = centerX + circleWidthHalf / 2
        val textEnd = Math.min(textStart + textWidth, right - screenMargin)

        var iconStart = centerY + circleWidthHalf
        var iconEnd = iconStart + icon.measuredHeight
        if (iconEnd + textIconSpace + textView.measuredHeight > bottom - screenMargin) {
            val diff = (iconEnd + textIconSpace + textView.measuredHeight - (bottom - screenMargin))
            iconStart -= diff
            iconEnd -= diff
        }
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)

        val textStartVertical = iconEnd + textIconSpace
        val textEndVertical = textStartVertical + textView.measuredHeight
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, textEnd)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)
    }

    /**
     * Centres the text horizontally under the hole, with the icon left-aligned to it. Only the
     * text's bottom and right edges are clipped to the margins; its left edge is not clamped.
     */
    private fun layoutCenterMiddle(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textStart = centerX - textView.measuredWidth / 2

        val iconStart = centerY + circleWidthHalf
        val iconEnd = iconStart + icon.measuredHeight
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)

        val textStartVertical = iconEnd + textIconSpace
        val textEndVertical = Math.min(textStartVertical + textView.measuredHeight, bottom - screenMargin)
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, right - screenMargin)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)
    }

    /**
     * Right-aligns the text to the ring's left edge using its measured width rather than
     * textWidth, clamped to the left margin. It stacks below the ring and lifts on overflow, as
     * layoutLeftCenter does.
     */
    private fun layoutRightCenter(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textEnd = centerX - circleWidthHalf
        val textStart = Math.max(textEnd - textView.measuredWidth, left + screenMargin)

        var iconStart = centerY + circleWidthHalf
        var iconEnd = iconStart + icon.measuredHeight
        if (iconEnd + textIconSpace + textView.measuredHeight > bottom - screenMargin) {
            val diff = (iconEnd + textIconSpace + textView.measuredHeight - (bottom - screenMargin))
            iconStart -= diff
            iconEnd -= diff
        }
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)

        val textStartVertical = iconEnd + textIconSpace
        val textEndVertical = textStartVertical + textView.measuredHeight
        textView.layout(textStart, textStartVertical, textEnd, textEndVertical)
    }

    /**
     * The text sits right of the ring, centred vertically on the hole, and is lifted when it plus
     * the arrow room would cross the bottom margin. The icon is placed above the text afterwards.
     * Example: centerY 1500, text 120, arrow 40, bottom 1600, margin 32: 1560 + 40 overshoots 1568
     * by 32, so the text spans 1408–1528.
     */
    private fun layoutBelowLeft(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textStart = centerX + circleWidthHalf
        val textEnd = Math.min(textStart + textWidth, right - screenMargin)

        var textEndVertical = centerY + textView.measuredHeight / 2
        val arrowWidth = if (showArrow) arrowHeight else 0
        if (textEndVertical + arrowWidth > bottom - screenMargin) {
            val diff = (textEndVertical + arrowWidth - (bottom - screenMargin))
            textEndVertical -= diff
        }
        val textStartVertical = textEndVertical - textView.measuredHeight
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, textEnd)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)

        val iconEnd = textStartVertical - textIconSpace
        val iconStart = iconEnd - icon.measuredHeight
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)
    }

    /**
     * Places the text directly above the ring, with its bottom at the ring's top and its left at
     * the ring's left edge, and the icon above the text. Neither is clamped to the top or left
     * margin.
     */
    private fun layoutBelowCenter(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textStart = centerX - circleWidthHalf
        val textEnd = Math.min(textStart + textWidth, right - screenMargin)

        val textEndVertical = centerY - circleWidthHalf
        val textStartVertical = textEndVertical - textView.measuredHeight
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, textEnd)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)

        val iconEnd = textStartVertical - textIconSpace
        val iconStart = iconEnd - icon.measuredHeight
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)
    }

    /**
     * Mirror of layoutBelowLeft: the text ends at the ring's left edge and starts up to textWidth
     * earlier, clamped to the left margin. The same bottom lift for the arrow applies.
     */
    private fun layoutBelowRight(centerX: Int, centerY: Int, circleWidthHalf: Int, left: Int, top: Int, right: Int, bottom: Int) {
        val textEnd = centerX - circleWidthHalf
        val textStart = Math.max(textEnd - textWidth, left + screenMargin)

        var textEndVertical = centerY + textView.measuredHeight / 2
        val arrowWidth = if (showArrow) arrowHeight else 0
        if (textEndVertical + arrowWidth > bottom - screenMargin) {
            val diff = (textEndVertical + arrowWidth - (bottom - screenMargin))
            textEndVertical -= diff
        }
        val textStartVertical = textEndVertical - textView.measuredHeight
        val textEndHorizontal = Math.min(textStart + textView.measuredWidth, textEnd)
        textView.layout(textStart, textStartVertical, textEndHorizontal, textEndVertical)

        val iconEnd = textStartVertical - textIconSpace
        val iconStart = iconEnd - icon.measuredHeight
        icon.layout(textStart, iconStart, textStart + icon.measuredWidth, iconEnd)
    }

    /**
     * Marks the overlay ready before running the pending move, so later setTargetCoordinates calls
     * run at once. It invalidates so the children appear, then runs and drops the stored move so
     * it happens only once.
     */
    override fun onAnimationEnd() {
        overlayReady = true
        invalidate()
        pendingLayoutAction?.run()
        pendingLayoutAction = null
    }

    /**
     * Turns the target view's window position into its centre in this view's coordinates and
     * animates the hole there.
     */
    private fun movePromoToNewPosition(viewCoordinates: IntArray) {
        // The hole centre and the reveal circle move together over 500 ms.
        PromoAnimationHelper.animateMove(promoView, hole, promoCircle) { viewToPromote: View, hole: Hole, promoCircle: PromoCircleView ->
            val startX = hole.centerX
            // The start point is captured once, so each frame interpolates from a fixed origin
            // instead of compounding earlier steps.
            val startY = hole.centerY

            val endX = newPositionX(viewCoordinates[0], viewToPromote)
            // Subtracts windowLocation as newPositionX does, so both ends of the move are in local
            // coordinates.
            val endY = viewCoordinates[1] + viewToPromote.measuredHeight / 2 - windowLocation[1]

            // Offsets are truncated to whole pixels.
            val offsetX: Int = (endX - hole.centerX).toInt()
            val offsetY: Int = (endY - hole.centerY).toInt()

            promoCircle.moveCenterY(offsetY, animate = true, duration = 500L)

            ValueAnimator.ofInt(0, 100).apply {
                duration = 500L
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener {
                    // Uses integer maths: the offset times the 0–100 value, divided by 100 and
                    // truncated. Example: offsetX 250 at value 37 gives 9250 / 100 = 92 px from
                    // startX, and the full 250 at 100. requestLayout on each frame keeps the
                    // pulsar, icon and text following the hole.
                    hole.centerX = startX + (offsetX * (animatedValue as Int)) / 100
                    hole.centerY = startY + (offsetY * (animatedValue as Int)) / 100
                    requestLayout()
                    invalidate()
                }
                start()
            }
        }
    }

    /**
     * Horizontal centre of the target in local coordinates, computed with the same half measured
     * width showPromo uses.
     */
    private fun newPositionX(coordinateX: Int, viewToPromote: View): Int {
        return coordinateX - windowLocation[0] + viewToPromote.measuredWidth / 2
    }

    private fun isLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Compares squared distance with squared radius, so no square root is needed. Points on the
     * boundary count as inside.
     */
    private fun isPointInsideCircle(point: Point, circleCenterX: Int, circleCenterY: Int, radius: Int): Boolean {
        return (point.x - circleCenterX) * (point.x - circleCenterX) + (point.y - circleCenterY) * (point.y - circleCenterY) <= radius * radius
    }

    /**
     * Positions, bands and margins are all measured against the display's size, not this view's
     * size.
     */
    private fun screenWidth(): Int {
        return context.resources.displayMetrics.widthPixels
    }

    private fun screenHeight(): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * Shows the promo for view, whose window position is coordinates. It does nothing when the
     * view is not shown or fewer than two coordinates are given. Otherwise it resets overlayReady,
     * fills the text, loads the icon, creates a growing Hole at the view's centre, replaces any
     * earlier reveal circle and pulsar, and stores showArrow.
     */
    fun showPromo(
        view: View,
        coordinates: IntArray,
        text: String,
        iconUrl: String,
        showArrow: Boolean
    ) {
        if (!view.isShown || coordinates.size < 2) {
            return
        }

        this.promoView = view
        overlayReady = false

        textView.text = text
        if (iconUrl.isNotBlank()) {
            Glide.with(this).load(iconUrl).into(icon)
        } else {
            hasIcon = false
        }

        // The centre uses the same coordinates as the coordinates argument, and the layout
        // listener later subtracts the window position.
        val circleCenterX = coordinates[0] + view.measuredWidth / 2
        val circleCenterY = coordinates[1] + view.measuredHeight / 2
        // The radius covers the view's larger side plus viewMargin. Example: a 96 by 48 view with
        // viewMargin 16 gives 48 + 16 = 64.
        val circleRadius = Math.max(view.width, view.height) / 2 + viewMargin
        hole = Hole(circleCenterX.toFloat(), circleCenterY.toFloat(), circleRadius)
            .also { it.animateRadius() }
        // Removing the old circle before adding the new one keeps a single circle child. Index 0
        // makes it draw beneath the icon, text and pulsar.
        promoCircle?.let { removeView(it) }
        promoCircle = PromoCircleView(context).apply {
            listener = this@PromoteView
            id = R.id.promo_circle
        }
        addView(promoCircle, 0)

        // Replaced the same way as the circle. Its ring style is built for the hole's diameter,
        // circleRadius * 2.
        pulsarView?.run { removeView(this) }
        pulsarView = PulsarCircleView(context).apply {
            id = R.id.promo_pulsar_view
            val color: Int = ContextCompat.getColor(context, R.color.promo_pulsar_color)
            val source: PulsarAnimation<PulsarRenderable> = PulsarAnimation.PulsarColorEffect(color)
            val spreadWidth = resources.getDimensionPixelSize(R.dimen.promote_view_pulsar_border)
            val pulsarAnimation: PulsarAnimation.PulsarAnimator = PulsarAnimation.PulsarAnimator(
                source, 600, spreadWidth, 2000, 20
            )
            setAnimator(pulsarAnimation.createStyle(circleRadius * 2, context))
            pulsingEnabled = true
        }
        addView(pulsarView)

        this.showArrow = showArrow
    }

    /**
     * Acts only on events the base gesture listener reports as handled. A point in the hole's
     * square clicks the promoted view and calls onPromoClick. A point elsewhere in the reveal
     * circle is swallowed, and anything else calls onOutsideClick. The square is checked first, so
     * it wins where the two overlap.
     */
    private inner class PromoTouchListener : GestureTouchListener(context) {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val isTouchHandled = super.onTouch(v, event)
            if (isTouchHandled) {
                when {
                    isInsideHoleBounds(event) -> {
                        promoView?.performClick()
                        listener?.onPromoClick()
                    }

                    isInsideHoleCircle(event) -> {
                        /* Do nothing */
                    }
                    else -> listener?.onOutsideClick()
                }
            }
            return isTouchHandled
        }

        /**
         * An axis-aligned square of side 2 × radius, using the current radius, which may still be
         * growing. It returns false when there is no hole.
         */
        private fun isInsideHoleBounds(event: MotionEvent): Boolean {
            hole?.let { hole ->
                return event.x >= hole.centerX - hole.radius && event.x <= hole.centerX + hole.radius
                        && event.y >= hole.centerY - hole.radius && event.y <= hole.centerY + hole.radius
            }
            return false
        }

        /**
         * Uses the reveal centre holeOffset with the full holeRadius, not the smaller radius used
         * when placing that centre.
         */
        private fun isInsideHoleCircle(event: MotionEvent): Boolean {
            return isPointInsideCircle(
                Point(event.x.toInt(), event.y.toInt()), holeOffset.x, holeOffset.y, holeRadius
            )
        }
    }

    companion object
}
