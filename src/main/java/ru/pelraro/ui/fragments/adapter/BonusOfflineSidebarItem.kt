/*
 * Shows a sidebar option row that can carry a promo badge, drawn as a filled circle with a star in
 * the right-hand compound drawable of the row's text. setHighlighted stores the flag and redraws.
 * getView finds the text view again on each call and reapplies the flag, so a flag set before the
 * first getView takes effect once the row is built. Each getView may also enlarge the left icon,
 * depending on a content feature, and may log a view event with the current flag.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.impl.CommonDataManager

open class BonusOfflineSidebarItem(context: Context,
                                   optionItemInfo: FolderSectionListAdapter.SectionItem) : OptionItemsAdapter(context, listOf(optionItemInfo), true, false) {

    /**
     * Text view of the row most recently returned by getView; it is null until then, and
     * updateDrawables changes nothing while it is null.
     */
    private var textView: TextView? = null
    private var highlighted = false

    @Analytics
    private fun trackHighlight(highlighted: Boolean, context: Context) {
        val params = LinkedHashMap<String, String>()
        params["highlighted"] = highlighted.toString()
        // The event carries highlighted as "true" or "false" and is logged only for contexts that
        // are not AnalyticsAware.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).logEvent("Bonus_Offline_Sidebar_View", params)
        }
    }

    fun isHighlighted() = highlighted

    override fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
        updateDrawables()
    }

    override fun getView(position: Int, view: View?, group: ViewGroup?): View {
        val rootView = super.getView(position, view, group)
        textView = rootView.findViewById(R.id.text)
        updateDrawables()
        // The left icon is resized only while the sidebar icon style feature is off.
        if (!CommonDataManager.from(context).isFeatureEnabled(ContentFeature.SIDEBAR_ICON_STYLE, context)) {
            adjustIconSize(rootView)
        }
        // This runs on every getView, so each rebuild of the row logs one event.
        if (isTrackingEnabled()) {
            trackHighlight(highlighted, context)
        }
        return rootView
    }

    open fun adjustIconSize(view: View) {
        view.findViewById<View>(R.id.left_icon).apply {
            // Width and height use the same dimension, which gives a square icon.
            layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_left_icon_size)
            layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_left_icon_size)
        }
    }

    private fun updateDrawables() {
        if (highlighted) {
            textView?.let {
                // Indexes follow Android's left, top, right, bottom order; the left, top and
                // bottom drawables are kept, and only the right one is swapped for the badge or
                // cleared.
                val leftIcon = it.compoundDrawables[0]
                val topIcon = it.compoundDrawables[1]
                val promoIcon = createPromoCircleDrawable(context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_promo_padding_right))
                val bottomIcon = it.compoundDrawables[3]
                it.setCompoundDrawablesWithIntrinsicBounds(leftIcon, topIcon, promoIcon, bottomIcon)
            }
        } else {
            textView?.let {
                val leftIcon = it.compoundDrawables[0]
                val topIcon = it.compoundDrawables[1]
                val bottomIcon = it.compoundDrawables[3]
                it.setCompoundDrawablesWithIntrinsicBounds(leftIcon, topIcon, null, bottomIcon)
            }
        }
    }

    /**
     * Draws a small star inside a filled circle, shifted left of the bounds' center by [paddingRight].
     */
    private fun createPromoCircleDrawable(paddingRight: Int) = object : Drawable() {
        private val circleRadius = context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_promo_circle_radius)
        private val starRadius = context.resources.getDimensionPixelSize(R.dimen.bonus_offline_sidebar_promo_star_radius)

        override fun draw(canvas: Canvas) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = ContextCompat.getColor(context, R.color.promo_star_bg)
            // Circle and star share this center; for example, bounds centered at x 50 with
            // paddingRight 8 put both at x 42, with the star in a square whose side is twice
            // starRadius.
            val x = bounds.exactCenterX() - paddingRight
            canvas.drawCircle(x, bounds.exactCenterY(), circleRadius.toFloat(), paint)
            val starDrawable = context.resources.getDrawable(R.drawable.ic_star_promo_small, null)
            starDrawable.setBounds(x.toInt() - starRadius, bounds.exactCenterY().toInt() - starRadius, x.toInt() + starRadius, bounds.centerY() + starRadius)
            starDrawable.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
        }

        override fun getOpacity() = PixelFormat.OPAQUE
    }
}
