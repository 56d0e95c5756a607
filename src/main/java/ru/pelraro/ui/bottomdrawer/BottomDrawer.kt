/*
 * A FrameLayout used as a bottom sheet body: a HandleView above a content container, with every
 * child added from outside going into the container. The host passes slide offsets to
 * setSlideOffset and calls settle when motion stops. These move the handle and content and switch
 * between a rounded background drawable and a GradientDrawable, painted in onDraw, whose top
 * radius shrinks. onLayout sets the fully-expanded and overflowing flags that choose which branch
 * runs.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.annotation.FloatRange
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.my.mail.R

import ru.pelraro.utils.TranslucentStatusBar
import ru.pelraro.utils.immerse.ImmerseUtils

class BottomDrawer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var backgroundColor: Int
    private var cornerRadius: Float
    private var defaultTopMargin: Int
    private var currentCornerRadius = 0.0f
    private var statusBarOffset: Int = 0
    private var fullyExpanded = false
    private var overflowing = false
    /**
     * Set or cleared only when the background actually changes; onDraw paints cornerDrawable only
     * while this is false.
     */
    private var cornersApplied = false

    private val cornerBackground: Drawable? = ContextCompat.getDrawable(context, R.drawable.bottom_drawer_corner_bg)

    private val cornerDrawable: GradientDrawable = GradientDrawable()

    /**
     * Holds an x and y radius per corner, clockwise from top-left; only indices 0 to 3, the two
     * top corners, are ever written, so the bottom corners stay square.
     */
    private val cornerRadii = FloatArray(8)

    private var handleView: HandleView

    private var contentContainer: FrameLayout

    private val clipBounds = Rect()

    private val screenHeight: Int

    private val peekHeight: Int

    init {
        setWillNotDraw(false)
        id = R.id.bottom_sheet_drawer

        val res = context.resources

        backgroundColor = ContextCompat.getColor(context, R.color.bottom_drawer_background)
        cornerRadius = res.getDimensionPixelSize(R.dimen.bottom_sheet_corner_radius).toFloat()
        defaultTopMargin = res.getDimensionPixelSize(R.dimen.default_bottom_sheet_top_margin)
        val handleViewTopMargin = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_top_margin)

        cornerDrawable.setColor(backgroundColor)

        updateStatusBarOffset(handleViewTopMargin)

        var displayHeight = context.resources.displayMetrics.heightPixels
        if (!TranslucentStatusBar.isEnabled()) {
            displayHeight -= ImmerseUtils.getStatusBarHeight(context)
        }
        screenHeight = displayHeight
        // Integer division runs first, so a height of 1999 gives 19 * 60 = 1140.
        peekHeight = displayHeight / 100 * 60

        // Отображается сверху, перемещается в момент открытия/закрытия диалогового окна
        handleView = HandleView(context)
        val handleViewWidth = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_width)
        val handleViewHeight = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_height)
        handleView.layoutParams = LayoutParams(handleViewWidth, handleViewHeight, Gravity.CENTER_HORIZONTAL).apply {
            topMargin = handleViewTopMargin
        }
        handleView.id = R.id.handle_view
        addInternalView(handleView)

        // Прочий контент, размещаемый в диалоговом окне
        contentContainer = FrameLayout(context)
        contentContainer.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = res.getDimensionPixelSize(R.dimen.bottom_sheet_top_container_margin)
        }
        contentContainer.clipToPadding = false
        addInternalView(contentContainer)

        setSlideOffset(0f)
    }

    /**
     * When the sheet is not fully expanded, handleCollapsed handles everything. Otherwise, offsets
     * below 0.75 keep the rounded background and reset handle and content. From 0.75 to 1,
     * progress (offset - 0.75) * 4 runs from 0 to 1: for example, 0.875 gives 0.5, which
     * half-bends the handle, moves the views by half of statusBarOffset and halves the top corner
     * radius.
     */
    fun setSlideOffset(@FloatRange(from = 0.0, to = 1.0) offset: Float) {
        if (handleCollapsed(offset)) return

        if (roundOffset(offset) < 0.75f) {
            if (!cornersApplied) {
                background = ContextCompat.getDrawable(context, R.drawable.bottom_drawer_corner_bg)
                cornersApplied = true
            }
            contentContainer.translationY = 0f
            handleView.translationY = 0f
            handleView.setProgress(0f)
            return
        }
        if (cornersApplied) {
            cornersApplied = false
            background = null
        }
        var handleProgress = (offset - 0.75f) * 4
        handleView.setProgress(handleProgress)
        translateWithStatusMargin(handleProgress)

        // corner radius
        currentCornerRadius = cornerRadius * (1.0f - handleProgress)
        cornerRadii[3] = currentCornerRadius
        cornerRadii[2] = currentCornerRadius
        cornerRadii[1] = currentCornerRadius
        cornerRadii[0] = currentCornerRadius
        cornerDrawable.cornerRadii = cornerRadii

        invalidate()
    }

    /**
     * Returns true and consumes the offset whenever the sheet is not fully expanded. A sheet that
     * does not overflow the peek height gets 0.5 added, so its handle starts bending at offset
     * 0.25: offset 0.4 gives (0.9 - 0.75) * 4 = 0.6, and the views move by 0.6 of
     * defaultTopMargin.
     */
    private fun handleCollapsed(offset: Float): Boolean {
        if (!fullyExpanded) {
            if (!cornersApplied) {
                background = cornerBackground
                cornersApplied = true
            }

            val roundOffsetFactor = if (overflowing) 0.0f else 0.5f
            var handleProgress = 0.0f
            if (roundOffset(offset + roundOffsetFactor) > 0.75f) {
                handleProgress = (offset + roundOffsetFactor - 0.75f) * 4
            }
            handleView.setProgress(handleProgress)

            translateWithTopMargin(handleProgress)
            return true
        }
        return false
    }

    /**
     * For a non-expanded sheet whose top is above the peek line, this pins the handle fully bent
     * with the views at the full top margin, restoring the rounded background if it was cleared.
     * Otherwise, it straightens the handle at exactly the peek line. For an expanded sheet under a
     * translucent status bar, it shifts the views by how far the top lies inside statusBarOffset.
     */
    fun settle() {
        if (!fullyExpanded && top < screenHeight - peekHeight) {
            // snap angle
            translateWithTopMargin(1f)
            handleView.setProgress(1f)
            if (background == null) {
                background = cornerBackground
                cornersApplied = true
            }
        } else {
            if (top == screenHeight - peekHeight) {
                cornersApplied = true
                handleView.setProgress(0f)
            }
            if (TranslucentStatusBar.isEnabled() && fullyExpanded) {
                var margin = statusBarOffset - top
                // Example: with statusBarOffset 60, top 20 gives 40, while top 80 gives -20, which
                // is clamped to 0.
                margin = if (margin < 0 || statusBarOffset < margin) 0 else margin
                translateViews(1f, margin)
            }
        }
    }

    private fun translateWithStatusMargin(progress: Float) = translateViews(progress, statusBarOffset)

    private fun translateWithTopMargin(progress: Float) = translateViews(progress, defaultTopMargin)

    /**
     * Handle and content move together by progress times extraMargin. Bottom padding equal to the
     * shift is applied only while this view sits at top 0 and the shift is nonzero.
     */
    private fun translateViews(progress: Float, extraMargin: Int) {
        val viewTop = progress * extraMargin
        contentContainer.translationY = viewTop
        handleView.translationY = viewTop
        val paddingBottom = viewTop.toInt()
        if (top == 0 && viewTop != 0f && contentContainer.paddingBottom != paddingBottom) {
            contentContainer.setPadding(0, 0, 0, paddingBottom)
        }
    }

    override fun addView(child: View?) {
        contentContainer.addView(child)
    }

    private fun addInternalView(child: View?) {
        super.addView(child)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        clipBounds.set(left, top, right - left, bottom - top)
        // The container's parent is this drawer, so this compares the drawer's own measured height
        // with screenHeight and peekHeight.
        val contentContainerHeight = (contentContainer.parent as ViewGroup).measuredHeight
        fullyExpanded = contentContainerHeight >= screenHeight
        overflowing = contentContainerHeight > peekHeight
        cornersApplied = !fullyExpanded
    }

    override fun onDraw(canvas: Canvas) {
        if (!cornersApplied && top < screenHeight - peekHeight) {
            cornerDrawable.bounds = clipBounds
            cornerDrawable.draw(canvas)
        }
    }

    /**
     * On API 23 and above, this is the extra margin plus however much the status bar is taller
     * than the handle's top margin: status bar 72, margin 24 and extra 8 give 56. Below 23 it is
     * 0, so translateWithStatusMargin moves nothing.
     */
    private fun updateStatusBarOffset(handleViewTopMargin: Int) {
        val statusBarExtraMargin = resources.getDimensionPixelSize(R.dimen.bottom_sheet_handle_extra_margin_on_status_bar)
        val statusBarHeight = ImmerseUtils.getStatusBarHeight(context)

        statusBarOffset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (handleViewTopMargin < statusBarHeight) {
                statusBarExtraMargin + (statusBarHeight - handleViewTopMargin)
            } else {
                statusBarExtraMargin
            }
        } else {
            0
        }
    }

    /**
     * Rounds to two decimals, so a value like 0.7499 counts as 0.75 against the thresholds.
     */
    private fun roundOffset(offset: Float): Float {
        return Math.round(offset * 100).toFloat() / 100.0f
    }
}
