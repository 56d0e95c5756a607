/*
 * A Glide request listener that writes a debug line on success and a warning with the cause on
 * failure.
 */
package ru.pelraro.ui.bonus

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import ru.pelraro.util.log.Log

/** Logs how loading a barcode picture ended; the picture itself goes to its view. */
class BarcodeLoadListener : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        LOG.d("Barcode loaded")
        // Returning false in both callbacks leaves Glide to put the picture, or its error
        // drawable, on the target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        LOG.w("Barcode not loaded", e)
        return false
    }

    companion object {
        private val LOG = Log.getLog(BarcodeLoadListener::class.java)
    }
}
