/*
 * Copies the cached photo into a destination folder and reports the outcome with a toast. Each
 * copy is wrapped in an event that the fragment's access processor runs after the external-storage
 * write permission check. Only then does the event ask the data manager to copy the file, and its
 * callback shows either the saved folder or the attempted folder.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.widget.Toast
import com.my.mail.R
import java.io.File
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager.FileOperationCallback
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent

class SavingPhotoDelegateImpl(private val fragment: BaseMailboxFragment) : PhotoFilesListener {
    private class CopyFileEvent(fragment: BaseMailboxFragment, private val source: File, private val target: File) :
        WriteExternalStoragePermissionCheckEvent<BaseMailboxFragment, FileOperationCallback>(fragment) {

        @Throws(AccessibilityException::class)
        override fun access(holder: AccessHolder) {
            super.access(holder)
            // The event itself is passed as the operation callback. Success or failure is reported
            // through the handler built in getCallHandler.
            dataManagerOrThrow.copyFile(target, source, this)
            onEventComplete()
        }

        override fun getCallHandler(fragment: BaseMailboxFragment) =
            object : FileOperationCallback {
                override fun onFileSaved(file: File) {
                    // On success, the toast names the folder that actually holds the saved file.
                    showSaveToast(fragment, R.string.file_saved_in_folder, file.parentFile.absolutePath)
                }

                override fun onSaveFailed() {
                    // On failure, the toast names the folder the copy was meant to reach.
                    showSaveToast(fragment, R.string.error_file_loading, target.parentFile.absolutePath)
                }

                private fun showSaveToast(fragment: Fragment, @StringRes saveToastRes: Int, parentPath: String) {
                    // The result can arrive after the fragment has been detached, so the toast is
                    // shown only while the fragment is added.
                    if (fragment.isAdded) {
                        Toast.makeText(fragment.context, fragment.getString(saveToastRes, parentPath), Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }

        companion object {
            private const val serialVersionUID = -9016272018153286012L
        }
    }

    override fun onPhotoFilesChanged(image: File, destinationDir: File) {
        // The source file keeps its name in the new folder. For example, Fine_123.jpeg copied to
        // Downloads becomes Downloads/Fine_123.jpeg.
        fragment.getAccessProcessor().process(CopyFileEvent(fragment, image, File(destinationDir, image.name)))
    }
}
