/*
 * Until makeRound is called it draws as a plain ImageView. Afterwards, an oval outline the size of
 * the view clips its content.
 */
package ru.pelraro.ui.fragments.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

/** An image view that, once made round, shows its picture inside a circle. */
class RoundedImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    fun makeRound() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // A view that is not square gets an ellipse, not a circle.
                outline.setOval(0, 0, view.width, view.height)
            }
        }
        clipToOutline = true
    }
}
