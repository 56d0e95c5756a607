/*
 * Drives the photo screen in two stages. First the URL is downloaded to a file through the loader,
 * and that file is copied into the external cache under a name derived from the URL. Then the copy
 * is decoded for display. The copy, held in cachedFile, is the only state the user actions use:
 * save, save-as and share do nothing until the copy exists. activeRequest always points at the
 * latest Glide request, so onComplete can cancel whichever stage is still running.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Environment
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.my.mail.R
import java.io.File
import ru.pelraro.ui.fragments.mailbox.plates.fines.photos.PhotoView.PhotoViewCallbacks
import ru.pelraro.utils.NetworkUtils

class FinesPhotoPresenterImpl(val view: PhotoViewCallbacks,
                              private val savingPhotoDelegate: PhotoFilesListener,
                              private val finesImageLoader: PhotoLoader,
                              private val context: Context) : PhotoView {
    /**
     * Set only after the download has succeeded and the copy has been made. It stays null if the
     * load fails.
     */
    private var cachedFile: File? = null
    /**
     * Replaced when the preview stage starts, so a cancel affects only the download or the decode,
     * whichever is current.
     */
    private var activeRequest: FutureTarget<*>? = null

    override fun showPhotoUrl(imageUrl: String) {
        activeRequest = finesImageLoader.loadPhotoUrl(
            imageUrl, object : RequestListener<File> {
                override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    resource?.let {
                        cacheAndLoadPreview(it, imageUrl)
                    }
                    // Returning true tells Glide that the file has been handled here. A null
                    // resource leaves the screen without a preview.
                    return true
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                    reportLoadError(e)
                    return false
                }
            }, context)
    }

    private fun cacheAndLoadPreview(file: File, url: String) {
        val destination = File(context.externalCacheDir, buildFileName(url))
        // The copy is made at a stable cache path, outside Glide's own cache. Opening the same URL
        // again overwrites the earlier copy.
        cachedFile = file.copyTo(destination, overwrite = true)

        activeRequest = finesImageLoader.loadPhotoFile(
            destination, object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    resource?.let {
                        view.showDrawable(it)
                    }
                    return true
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    reportUnknownError(e)
                    return false
                }
            }, context)
    }

    private fun reportLoadError(e: Exception?) {
        // The screen shows a specific message when the device is offline. Any other download
        // failure is shown as an unknown error.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view.showErrorRes(R.string.network_error_no_connection)
        } else {
            view.showErrorRes(R.string.unknown_error)
        }
    }

    private fun reportUnknownError(e: Exception?) {
        view.showErrorRes(R.string.unknown_error)
    }

    override fun onPhotoRequested() {
        cachedFile?.let {
            // A quick save always goes to the public Downloads directory. Its file name is the
            // cached file's name.
            savingPhotoDelegate.onPhotoFilesChanged(
                it, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
        }
    }

    override fun onRetry() {
        cachedFile?.let {
            view.onPhotoRetry()
        }
    }

    override fun onCancel() {
        cachedFile?.let {
            view.showFile(it)
        }
    }

    override fun onComplete() {
        // false means a request that is already running is not interrupted. It is only cancelled.
        activeRequest?.cancel(false)
    }

    override fun showPhoto(destinationDir: File) {
        cachedFile?.let{
            savingPhotoDelegate.onPhotoFilesChanged(it, destinationDir)
        }
    }

    private fun buildFileName(url: String) : String {
        // Repeated opens of the same URL map to one file. For example, a hash of -123 gives
        // "Fine_123.jpeg".
        return "Fine_" + Math.abs(url.hashCode()) + ".jpeg"
    }
}
