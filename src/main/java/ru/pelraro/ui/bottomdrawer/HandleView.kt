/*
 * Draws the sheet handle as two stroked segments with round dots at the ends and middle. Raising
 * progress moves the outer points up and the middle point down, turning a flat bar at 0 into a
 * downward chevron at 1. setProgress redraws only on a change, and progress survives state saving
 * through a nested BaseSavedState that writes it after the parent's state.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.FloatRange
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.my.mail.R

/**
 * Отображение тумблера (индикатора), меняющего внешний вид в зависимости от фазы(значение этой фазы определяется progress'ом)
 */
class HandleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    @FloatRange(from = 0.0, to = 1.0)
    private var progress: Float = 0f

    private var paint = Paint()

    /**
     * Serves as the line width and, halved, as both the dot radius and the inset of the end points
     * from the edges.
     */
    private var strokeWidth = resources.getDimensionPixelSize(R.dimen.bottom_sheet_handle_thickness).toFloat()

    init {
        paint.color = ContextCompat.getColor(context, R.color.bottom_drawer_handle_view_color)
        paint.strokeWidth = strokeWidth
        paint.flags = Paint.ANTI_ALIAS_FLAG
    }

    override fun onDraw(canvas: Canvas) {
        val strokeHalf = strokeWidth / 2
        val halfWidth = width / 2
        val halfHeight = height / 2

        //left
        val startX = strokeHalf
        // Example with height 20 and stroke 4: halfHeight is 10, so the end points go from y 10 at
        // progress 0 to 2 at 1, while the middle goes from 10 to 18, keeping every dot inside the
        // view.
        val startY = halfHeight.toFloat() - (halfHeight.toFloat() - strokeHalf) * progress
        //down
        val bottomX = halfWidth.toFloat()
        val bottomY = halfHeight.toFloat() + (halfHeight.toFloat() - strokeHalf) * progress
        //right
        val endX = width - strokeHalf
        val endY = halfHeight.toFloat() - (halfHeight.toFloat() - strokeHalf) * progress

        canvas.drawCircle(startX.toFloat(), startY, strokeHalf.toFloat(), paint)
        canvas.drawLine(startX.toFloat(), startY, bottomX, bottomY, paint)
        canvas.drawCircle(bottomX, bottomY, strokeHalf.toFloat(), paint)
        canvas.drawLine(bottomX, bottomY, endX.toFloat(), endY, paint)
        canvas.drawCircle(endX.toFloat(), endY, strokeHalf.toFloat(), paint)
    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        if (progress != this.progress) {
            this.progress = progress
            invalidate()
        }
    }

    /**
     * Progress is wrapped only when the parent returns a state; otherwise null is passed through.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        if (superState != null) {
            return HandleViewSavedState(superState)
                    .apply {
                        this.progress = this@HandleView.progress
                    }
        } else {
            return superState
        }
    }

    /**
     * Expects the state built by onSaveInstanceState; progress is assigned without calling
     * invalidate, so the next draw picks it up.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as HandleViewSavedState
        progress = savedState.progress
        super.onRestoreInstanceState(savedState.superState)
    }

    private class HandleViewSavedState : BaseSavedState {

        var progress: Float = 0f

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads progress after the parent's fields, matching the order in which writeToParcel
         * writes them.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            progress = parcel.readFloat()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeFloat(progress)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * unmarshalling looks up.
         */
        companion object CREATOR : Parcelable.Creator<HandleViewSavedState> {
            override fun createFromParcel(source: Parcel): HandleViewSavedState {
                return HandleViewSavedState(source)
            }

            override fun newArray(size: Int): Array<HandleViewSavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
