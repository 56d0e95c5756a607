/*
 * Maps each avatar size class to a pixel dimension and a checkbox drawable, both resolved through
 * the given context's resources.
 */
package ru.pelraro.ui.fragments.tutorial

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes

import com.my.mail.R

internal enum class AvatarsSize(@DimenRes private val sizeRes: Int, @DrawableRes private val iconRes: Int) {
    LARGE(R.dimen.mail_list_avatar_large, R.drawable.avatar_checkbox_large),
    SMALL(R.dimen.mail_list_avatar_small, R.drawable.avatar_checkbox_small);

    fun getSize(context: Context) = context.resources.getDimensionPixelSize(sizeRes)

    fun getRadius(context: Context) = getSize(context) / 2

    fun getIcon(context: Context): Drawable {
        val icon = context.resources.getDrawable(iconRes, null)
        // The size is halved and then doubled as integers, so a 41px size gives radius 20 and a
        // 40x40 icon, while even sizes keep their full width.
        val radius = getRadius(context) * 2
        icon.setBounds(0, 0, radius, radius)
        return icon
    }
}
