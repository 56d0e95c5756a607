/*
 * Sets an image view to a plain drawable of one colour resource. Instances come only from the from
 * factory, and load does the work each time it is called.
 */
package ru.pelraro.ui

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.widget.ImageView

/** Fills a screen's background picture; the app has no picture of its own, so it is the colour. */
class BackgroundImageLoader private constructor(
        private val activity: Activity,
        private val imageView: ImageView,
        @ColorRes private val color: Int) {

    /**
     * The colour resource is resolved against the activity on every call.
     */
    fun load() {
        imageView.setImageDrawable(ColorDrawable(ContextCompat.getColor(activity, color)))
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity, imageView: ImageView, @ColorRes color: Int) = BackgroundImageLoader(activity, imageView, color)
    }
}
