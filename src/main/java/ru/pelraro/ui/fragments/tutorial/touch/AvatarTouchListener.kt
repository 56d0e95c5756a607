/*
 * Turns a touch on the tutorial overlay into an accept or a dismiss: touches inside the avatar
 * circle accept, all others dismiss, and the close view is left alone.
 */
package ru.pelraro.ui.fragments.tutorial.touch

import android.content.Context
import android.view.MotionEvent
import android.view.View

import com.my.mail.R

import ru.pelraro.ui.fragments.tutorial.AvatarParams

internal class AvatarTouchListener(context: Context,
                                   private val handler: EditModeTutorialFragment.TutorialCallback,
                                   private val params: AvatarParams,
                                   private val radius: Double)
             : GestureTouchListener(context) {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only events the base detector reports as handled, which include each down event, lead to
        // a callback; all other events return the detector's result as is.
        val result = super.onTouch(v, event)
        return if (result) {
            if (v.id == R.id.tutorial_close) {
                return false
            }

            if (isTouchInside(event, params, radius)) {
                handler.onAccept()
                // Returning false leaves an accepting touch unconsumed, whereas a dismissing touch
                // is consumed.
                false
            } else {
                handler.onDismiss()
                return true
            }
        } else result
    }

    // The avatar is a circle whose bounding box starts at the location point
    private fun isTouchInside(event: MotionEvent, params: AvatarParams, radius: Double): Boolean {
        // Without a location there is no circle, so the touch counts as outside and dismisses.
        val location = params.location ?: return false
        // The center is the location plus the radius on both axes. For example, location (100,200)
        // with radius 20 gives center (120,220), and a touch at (130,225) yields 100+25=125 < 400,
        // so it is inside.
        return Math.pow(event.x - location.x - radius, 2.0) + Math.pow(event.y - location.y - radius, 2.0) < Math.pow(radius, 2.0)
    }
}
