/*
 * Wraps Glide for the photo screen: one call downloads a remote image to a local file and the
 * other decodes a local file into a drawable. Both start the request immediately and return a
 * future that the caller can cancel.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import java.io.File

class FinesImageLoaderImpl : PhotoLoader {
    override fun loadPhotoUrl(url: String, listener: RequestListener<File>, context: Context): FutureTarget<File> {
        return Glide.with(context)
            .asFile()
            .load(url)
            .listener(listener)
            .submit()
    }

    /**
     * Only the decoded drawable is disk-cached, because the source is already a local file and
     * caching its raw bytes again would add nothing.
     */
    override fun loadPhotoFile(file: File, listener: RequestListener<Drawable>, context: Context): FutureTarget<Drawable> {
        return Glide.with(context)
            .asDrawable()
            .load(file)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
            .listener(listener)
            .submit()
    }
}
