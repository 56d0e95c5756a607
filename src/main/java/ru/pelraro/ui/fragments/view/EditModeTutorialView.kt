/*
 * Draws a full-screen dim layer, clears a circle at the avatar, optionally rings it, and then
 * draws the avatar size's icon there. showAvatar supplies the position and settings, sizes the
 * ring and installs the touch listener. The callback has to be set before showAvatar is called.
 */
package ru.pelraro.ui.fragments.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.my.mail.R

import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.EditModeTutorialSettings.TutorialSlideSettings
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.tutorial.touch.AvatarTouchListener
import ru.pelraro.ui.fragments.tutorial.touch.EditModeTutorialFragment

/**
 * The edit-mode tutorial's slide: dims the screen but the list's avatar, shows there the checkbox a
 * tap on the avatar gives, and takes the touches (the avatar's accepts, any other dismisses).
 */
internal class EditModeTutorialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs) {

    private var callback: EditModeTutorialFragment.TutorialCallback? = null
    private var params: AvatarParams? = null
    private var pulsar = false
    private val dim = Paint().apply { color = ContextCompat.getColor(context, R.color.tutorial_dim) }
    /**
     * CLEAR erases the pixels it covers, leaving a transparent circle in the dim through which the
     * avatar shows.
     */
    private val hole = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.tutorial_pulsar)
    }

    init {
        // The hole is cut out of the dim layer only.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setTutorialCallback(callback: EditModeTutorialFragment.TutorialCallback) {
        this.callback = callback
    }

    fun showAvatar(params: AvatarParams, settings: TutorialSlideSettings) {
        this.params = params
        pulsar = settings.addPulsarOnEditModeTutorialSlide
        val radius = params.avatarsSize.getRadius(context)
        // The ring is a quarter of the avatar's radius thick; for example, radius 40 gives 10.
        ring.strokeWidth = radius / 4f
        // If showAvatar runs before setTutorialCallback, no touch listener is installed.
        callback?.let { setOnTouchListener(AvatarTouchListener(context, it, params, radius.toDouble())) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dim)
        // Without params or a location, only the dim is drawn, covering the whole screen.
        val params = params ?: return
        val location = params.location ?: return
        val radius = params.avatarsSize.getRadius(context).toFloat()
        // location is the avatar's top-left corner, so adding the radius gives its centre.
        canvas.drawCircle(location.x + radius, location.y + radius, radius, hole)
        if (pulsar) {
            // The ring's centre line sits at 1.25 times the radius. For example, radius 40 puts it
            // 50px out, and at 10px thick it spans 45 to 55, just outside the hole.
            canvas.drawCircle(location.x + radius, location.y + radius, radius * 1.25f, ring)
        }
        val icon = params.avatarsSize.getIcon(context)
        canvas.save()
        // The icon is drawn from the avatar's top-left corner, and the icon's own bounds decide
        // its size.
        canvas.translate(location.x.toFloat(), location.y.toFloat())
        icon.draw(canvas)
        canvas.restore()
    }
}
