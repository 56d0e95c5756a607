/*
 * Skips the tutorial through the optional handler whenever the base detector reports a touch as
 * handled, and returns that result unchanged.
 */
package ru.pelraro.ui.fragments.tutorial.touch

import android.content.Context
import android.view.MotionEvent
import android.view.View

import ru.pelraro.ui.fragments.tutorial.skip.SkipHandler

internal class SkipTutorialListener(context: Context, private val handler: SkipHandler?) :  GestureTouchListener(context) {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val result = super.onTouch(v, event)
        if (result) {
            handler?.skipTutorial(true)
        }
        return result
    }

}
