/*
 * Draws a span's text followed by a star badge, in one of two layouts. When the laid-out text
 * equals the span's own text and a full highlight fits before the canvas's right edge, a rounded
 * highlight follows the text; it holds a star and a smaller label. Otherwise the text is
 * ellipsized if needed and a compact star badge is pinned to the right edge. getSize reserves the
 * matching width and copies the paint's font metrics. PromoSizes holds the pixel dimensions both
 * paths share, and StarPainter draws on the caller's paint, changing its color and text size.
 */
package ru.pelraro.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.text.style.ReplacementSpan
import com.my.mail.R
import ru.pelraro.utils.DensityUtils

/**
 * text is what the span measures and draws in place of the covered characters; textToAdd is the
 * small label inside the full highlight.
 */
class PromoStarSpan(
    private val context: Context,
    private val text: String,
    val textToAdd: String
) : ReplacementSpan() {

    /**
     * Resolved once per span; StarPainter assigns these to the shared paint before each shape it
     * draws.
     */
    @ColorInt private var backgroundColor = ContextCompat.getColor(context, R.color.promo_star_bg)
    @ColorInt private var textColor = ContextCompat.getColor(context, android.R.color.white)

    private fun fitsWithin(text: CharSequence, promotedTextEnd: Float, tailStart: Float): Boolean {
        // True only if the laid-out text equals the span's text and that text ends before
        // tailStart; with a canvas 500 wide and a tail of 96, the text must end before 404.
        return matchesText(text) && promotedTextEnd < tailStart
    }

    private fun matchesText(text: CharSequence) = this.text == text.toString()

    override fun draw(canvas: Canvas, textActual: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // Measured on this.text with the span's own start and end, so this is a width relative to
        // x, not an absolute position.
        val promotedTextEnd = measureText(paint, this.text, start, end)

        val sizes = PromoSizes(context)
        val tailWidth = sizes.getTailWidth(measureAddition(paint, sizes))

        if (fitsWithin(textActual, promotedTextEnd, canvas.width - tailWidth)) {
            canvas.drawText(this.text, start, end, x, y.toFloat(), paint)
            // The painter starts at the end of the text, and StarPainter adds starSize before the
            // highlight begins.
            StarPainter(context, canvas, paint, top, bottom, x + promotedTextEnd, y, sizes).apply {
                drawHighlight()
                drawStar(false)
                drawText()
            }
        } else {
            // cutoff is canvas.width minus (starSize + badgeWidth). The painter adds starSize
            // again, so the badge is exactly badgeWidth wide and ends at the canvas's right edge.
            val cutoff = canvas.width - PromoSizes(context).minWidth
            // Truncates only when the full text would run past the cutoff.
            val ttext = if (promotedTextEnd < cutoff) this.text else truncateToWidth(paint, cutoff, this.text)
            canvas.drawText(ttext, start, ttext.length, x, y.toFloat(), paint)
            StarPainter(context, canvas, paint, top, bottom, cutoff.toFloat(), y, sizes).apply {
                drawBackground()
                drawStar(true)
            }
        }
    }

    private fun measureAddition(paint: Paint, sizes: PromoSizes): Float {
        // Works on a copy, so scaling the label to 70 % of the text size leaves the caller's paint
        // unchanged.
        val tPaint = Paint(paint).apply { textSize *= sizes.textScale }
        return measureText(tPaint, textToAdd, 0, textToAdd.length)
    }

    /**
     * Tries prefixes from longest to shortest, each followed by an ellipsis, and returns the first
     * one narrower than width. For "Hello" it tries "Hell…", "Hel…", "He…" and "H…", and measuring
     * stops lazily at the first fit. The result is "" when nothing fits, and always for
     * one-character text.
     */
    private fun truncateToWidth(paint: Paint, width: Int, text: CharSequence): String {
        val truncations = text.indices.reversed()
            // чтоб не убить текст совсем, не оставим первого символа
                .filter { it > 0 }
                .asSequence().map { text.subSequence(0, it).toString() + "…" }
        //вычислим, какой максимальной длины текст получится и влезет в указанную ширину
        val ellipsized = truncations
            .filter { measureText(paint, it, 0, it.length) < width }.firstOrNull()


        return ellipsized ?: ""
    }


    /**
     * Reports the width layout reserves: the text width plus the full tail when the span covers
     * its own text, otherwise plus minWidth for the compact badge. Copying the paint's metrics
     * into fmi keeps the line height of unscaled text.
     */
    override fun getSize(paint: Paint, textActual: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int {
        val origFmi = paint.fontMetricsInt

        if (fmi != null) {
            fmi.copyFontMetrics(origFmi)
        }

        return measureText(paint, this.text, start, end).toInt() + if (matchesText(textActual)) {
            PromoSizes(context).getTotalWidth(measureAddition(paint, PromoSizes(context))).toInt()
        } else PromoSizes(context).minWidth
    }

    private fun Paint.FontMetricsInt.copyFontMetrics(fmi: Paint.FontMetricsInt) {
        this.leading = fmi.leading
        this.top = fmi.top
        this.bottom = fmi.bottom
        this.ascent = fmi.ascent
        this.descent = fmi.descent
    }

    /**
     * Pixel sizes come from DensityUtils as integers, so gapStart is two thirds of innerPadding
     * after integer division; an innerPadding of 16 gives 10.
     */
    private class PromoSizes(private val context: Context) {
        val starSize = dpToPx(16F)
        val badgeWidth = dpToPx(17F)
        val innerPadding = dpToPx(8F)
        val gapStart = innerPadding * 2 / 3
        val starGap = dpToPx(11F)
        val textGap = dpToPx(4F)
        val baselineOffset = dpToPx(2F)

        val textScale = 0.7F

        val minWidth
            get() = starSize + badgeWidth

        fun dpToPx(f: Float) = DensityUtils.dpToPx(f, context)

        /**
         * Width of the full highlight: the leading gap, the star, the gap after it, the scaled
         * label and the trailing padding.
         */
        fun getTailWidth(addition: Float)= gapStart + starGap + textGap + addition + innerPadding

        /**
         * Adds starSize, the space left between the promoted text and the highlight.
         */
        fun getTotalWidth(addition: Float)= starSize + getTailWidth(addition)
    }

    @Suppress("SameParameterValue")
    private inner class StarPainter(private val context: Context, private val canvas: Canvas, private val paint: Paint,
                                    private val top: Int, private val bottom: Int,
                                    startX: Float, private val y: Int, private val sizes: PromoSizes) {
        /**
         * Every shape starts starSize to the right of startX, which is why getTotalWidth includes
         * starSize.
         */
        private val x = startX + sizes.starSize

        private fun getHeight() = bottom - top

        fun drawHighlight() {
            val additionWidth = measureAddition(paint, sizes)
            paint.color = backgroundColor
            // Centers a box of badgeWidth height on the line; a 60 px line with a 34 px badge
            // leaves 13 px above and 13 px below.
            val sidePadding = (getHeight() - sizes.badgeWidth) / 2
            val rect = RectF(x, (top + sidePadding).toFloat(),
                    x + sizes.getTailWidth(additionWidth),
                    (bottom - sidePadding).toFloat())
            canvas.drawRoundRect(rect, sizes.innerPadding.toFloat(), sizes.innerPadding.toFloat(), paint)
        }

        fun drawBackground() {
            paint.color = backgroundColor
            val sidePadding = (getHeight() - sizes.badgeWidth) / 2
            val rect = RectF(x, (top + sidePadding).toFloat(),
                    x + sizes.badgeWidth,
                    (bottom - sidePadding).toFloat())
            canvas.drawRoundRect(rect, sizes.innerPadding.toFloat(), sizes.innerPadding.toFloat(), paint)
        }

        fun drawStar(center: Boolean) {
            paint.color = textColor
            // Loaded from the resource and scaled to a starGap square on every call.
            val star = loadBitmap(context, R.drawable.ic_star_promo_small)

            val scaledStar = Bitmap.createScaledBitmap(star, sizes.starGap, sizes.starGap, true)
            val sidePadding = (getHeight() - sizes.starGap) / 2
            // Centered puts the star in the middle of the compact badge, (badgeWidth − starGap) /
            // 2 in from its left; otherwise it sits gapStart into the highlight.
            if (center) {
                canvas.drawBitmap(scaledStar, x + (sizes.badgeWidth - sizes.starGap) / 2, top + sidePadding.toFloat(), paint)
            } else {
                canvas.drawBitmap(scaledStar, x + sizes.gapStart, top + sidePadding.toFloat(), paint)
            }
        }

        fun drawText() {
            paint.color = textColor
            // This shrinks the caller's paint itself, not a copy. drawHighlight measures the label
            // from a copy of this paint, so it must run before this call or the label would be
            // scaled twice.
            paint.textSize = paint.textSize * sizes.textScale
            //initial gap + star size + gap offset
            val dx = x + sizes.gapStart + sizes.starGap + sizes.textGap
            // Lifts the smaller label's baseline by baselineOffset above the span's baseline.
            val valign = y - sizes.baselineOffset
            canvas.drawText(textToAdd, 0, textToAdd.length, dx, valign.toFloat(), paint)
        }
    }

    companion object {

        fun loadBitmap(context: Context, @DrawableRes drawableRes: Int): Bitmap {
            // The !! throws if the resource yields no drawable; the bitmap is sized to the
            // drawable's intrinsic width and height.
            val drawable = ContextCompat.getDrawable(context, drawableRes)!!
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            return bitmap
        }

        fun measureText(paint: Paint, text: CharSequence, start: Int, end: Int) = paint.measureText(text, start, end)
    }
}
