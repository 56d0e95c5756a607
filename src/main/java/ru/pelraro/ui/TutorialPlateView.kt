/*
 * Draws a plate whose top edge rises into a triangular arrow at leftOffset from the left. The
 * plate is filled with the background color and traced along the top by divider lines. Views
 * passed to addView go into an inner RelativeLayout pushed down by the arrow height plus half the
 * divider width, so they sit below the arrow. onMeasure rebuilds the fill path and the outline
 * points only when the measured size changes, and onDraw paints both.
 */
package ru.pelraro.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.my.mail.R

class TutorialPlateView : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val backgroundPaint: Paint
    private val dividerPaint: Paint
    private val arrowSize: Float
    private val leftOffset: Float
    private val contentLayout: RelativeLayout
    private val arrowPath = Path()
    /**
     * Last measured size as floats; onMeasure compares against it to skip rebuilding. Because both
     * start at 0, a 0x0 measure builds nothing and leaves the path empty.
     */
    private var measuredWidth = 0f
    private var measuredHeight = 0f
    private var arrowPoints = emptyArray<PointF>()

    init {
        // A ViewGroup skips onDraw by default; clearing this flag lets the arrow and lines be
        // painted.
        setWillNotDraw(false)
        backgroundPaint = Paint().also { it.color = resources.getColor(R.color.select_category_plate_bg) }
        dividerPaint = Paint().also {
            it.color = resources.getColor(R.color.preference_divider_color)
            it.strokeWidth = resources.getDimensionPixelSize(R.dimen.divider_primary).toFloat()
        }
        arrowSize = resources.getDimensionPixelSize(R.dimen.tutorial_arrow_size).toFloat()
        leftOffset = resources.getDimensionPixelSize(R.dimen.tutorial_left_offset).toFloat()
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // Example: arrowSize 20 px and divider width 2 px give a top margin of 21, so the
            // content starts just below the arrow and half the line.
            topMargin = (arrowSize + dividerPaint.strokeWidth / 2).toInt()
        }
        contentLayout = RelativeLayout(context).apply {
            setLayoutParams(layoutParams)
            setBackgroundColor(backgroundPaint.color)
        }
        // super is used because the override below would add contentLayout into itself.
        super.addView(contentLayout, layoutParams)
    }

    /**
     * Children go into the inner layout, so they are placed below the arrow on the plate
     * background.
     */
    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        contentLayout.addView(child, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (measuredWidth != getMeasuredWidth().toFloat() || measuredHeight != getMeasuredHeight().toFloat()) {
            measuredWidth = getMeasuredWidth().toFloat()
            measuredHeight = getMeasuredHeight().toFloat()

            arrowPath.apply {
                reset()
                moveTo(0f, arrowSize)
                // Example: width 300, height h, leftOffset 50 and arrowSize 10 trace (0,10),
                // (40,10), (50,0), (60,10), (300,10), (300,h), (0,h) and close.
                lineTo(leftOffset - arrowSize, arrowSize)
                lineTo(leftOffset, 0f)
                lineTo(leftOffset + arrowSize, arrowSize)
                lineTo(measuredWidth, arrowSize)
                lineTo(measuredWidth, measuredHeight)
                lineTo(0f, measuredHeight)
                close()
            }
            // Only the top edge is kept as points, so the divider follows the top and the arrow
            // but not the sides or bottom.
            arrowPoints = arrayOf(
                    PointF(0f, arrowSize),
                    PointF(leftOffset - arrowSize, arrowSize),
                    PointF(leftOffset, 0f),
                    PointF(leftOffset + arrowSize, arrowSize),
                    PointF(measuredWidth, arrowSize)
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(arrowPath, backgroundPaint)

        // Lines join consecutive points, giving four segments for five points. Before the first
        // sized measure the array is empty, lastPoint is -1 and no line is drawn.
        val lastPoint = arrowPoints.size - 1
        (0 until lastPoint).forEach { index ->
            canvas.drawLine(
                    arrowPoints[index].x, arrowPoints[index].y,
                    arrowPoints[index + 1].x, arrowPoints[index + 1].y,
                    dividerPaint
            )
        }
    }
}
