/*
 * Shows a full-screen photo and offers save, save-to-folder and share actions. The fragment only
 * renders results and launches activities. It delegates the work to a presenter built in onCreate,
 * which loads the URL from the arguments, keeps a cached copy of the file, and calls back into
 * showDrawable, showErrorRes, showFile or onPhotoRetry. Saving to a chosen folder is a round trip.
 * The menu item passes through the presenter to a permission-checked event that opens the folder
 * browser, and the activity result brings the folder back to the presenter. The presenter must
 * exist before onViewCreated, and its pending request is cancelled in onDestroyView.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import com.my.mail.R
import java.io.File
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.OpenBrowserCallHandler
import ru.pelraro.logic.share.MailFileProvider
import ru.pelraro.ui.MailFileBrowserActivity
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent
import ru.pelraro.ui.fragments.mailbox.plates.fines.photos.PhotoView.PhotoViewCallbacks
import ru.pelraro.ui.fragments.view.ImageTransformerView
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost
import ru.pelraro.utils.CastUtils

class FinesPhotoFragment : BaseMailboxFragment(), PhotoViewCallbacks {

    /**
     * Assigned in onCreate only when a context is available. Every later callback assumes it has
     * been set.
     */
    private lateinit var presenter: PhotoView

    /**
     * Runs after the external-storage write permission check made by the access processor. When
     * that check passes, it opens the folder browser on the owning fragment.
     */
    private class OpenBrowserActivityEvent(fragment: FinesPhotoFragment) : WriteExternalStoragePermissionCheckEvent<FinesPhotoFragment, OpenBrowserCallHandler>(fragment) {
        override fun getCallHandler(owner: FinesPhotoFragment) = OpenBrowserCallHandler()

        @Throws(AccessibilityException::class)
        override fun access(holder: AccessHolder) {
            super.access(holder)
            // The owner may no longer be available. In that case nothing is opened, but the event
            // is still completed.
            owner?.let {
                it.openFileBrowser()
            }
            onEventComplete()
        }

        companion object {
            private const val serialVersionUID = 3173827214853699163L
        }
    }

    companion object {
        private const val URL_EXTRA = "url_extra"

        /**
         * The URL is passed through the arguments bundle so that it is still available when the
         * fragment is recreated from saved state.
         */
        fun newInstance(url: String): FinesPhotoFragment {
            return FinesPhotoFragment().apply {
                val bundle = Bundle()
                bundle.putString(URL_EXTRA, url)
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        context?.let { presenter = FinesPhotoPresenterImpl(this, SavingPhotoDelegateImpl(this), FinesImageLoaderImpl(), it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fines_photo_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment created without a URL fails here, because nothing could ever be loaded. Each
        // time the view is created, the download starts again.
        arguments
            ?.getString(URL_EXTRA)
            ?.let { presenter.showPhotoUrl(it) }
            ?: throw IllegalArgumentException("You have to pass URL extra!")
    }

    override fun onDestroyView() {
        // Cancels the presenter's most recent Glide request so its listeners do not update a view
        // that is being torn down.
        presenter.onComplete()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu resource comes from the host activity's toolbar style, so the host activity has
        // to act as a ToolbarHost.
        CastUtils
            .checkedCastTo(activity, ToolbarHost::class.java)
            .toolbarPresenter
            .style
            .let { inflater.inflate(it.moreMenu, menu) }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Each item is routed through the presenter, and the presenter does nothing until a photo file
     * has been cached. Save writes to Downloads, save-as eventually opens the folder browser
     * through onPhotoRetry, and share ends in showFile.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.toolbar_action_save_photo -> {
            presenter.onPhotoRequested()
            true
        }
        R.id.toolbar_action_save_as -> {
            presenter.onRetry()
            true
        }
        R.id.toolbar_action_share -> {
            presenter.onCancel()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun showDrawable(drawable: Drawable) {
        // Glide callbacks can arrive after the fragment has been detached, so the view is only
        // touched while the fragment is added.
        if (isAdded) {
            showImageView()
            requireView().findViewById<ImageTransformerView>(R.id.image).drawable = drawable
        }
    }

    override fun onPhotoRetry() {
        // Opening the browser waits for the write-permission check. OpenBrowserActivityEvent calls
        // openFileBrowser only after access has been granted.
        getAccessProcessor().process(OpenBrowserActivityEvent(this))
    }

    override fun showFile(image: File) {
        val sharingIntent = Intent().apply {
            action = Intent.ACTION_SEND
            // The file is exposed through the app's file provider as a content URI, so the
            // receiving app can read it.
            putExtra(Intent.EXTRA_STREAM, MailFileProvider.getUri(context, image))
            type = "image/*"
        }
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)))
    }

    override fun showErrorRes(@StringRes messageId: Int) {
        if (isAdded) {
            // Switches to the image view on errors as well, so the progress spinner stops even
            // when no picture was loaded.
            showImageView()
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showImageView() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        requireView().findViewById<ImageTransformerView>(R.id.image).visibility = View.VISIBLE
    }

    private fun openFileBrowser() {
        val intent = Intent(activity, MailFileBrowserActivity::class.java)
        // Asks the browser for folder selection only. The chosen folder comes back in
        // onFragmentResult under the SAVE_ATTACHMENT request code.
        intent.putExtra("extra_only_folder", true)
        startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT.id())
        activity?.overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity)
    }

    override fun onFragmentResult(requestCode: RequestCode, resultCode: Int, data: Intent?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only a successful folder pick for SAVE_ATTACHMENT continues. The presenter then copies
        // its cached photo into that folder.
        if (requestCode == RequestCode.SAVE_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            val folder: String? = data?.getStringExtra("EXT_FOLDER_FOR_SAVE")
            presenter.showPhoto(File(folder))
        }
    }
}
