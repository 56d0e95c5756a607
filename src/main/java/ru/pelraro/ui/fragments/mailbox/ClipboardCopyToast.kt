/*
 * The label and the toast are string resources, resolved only when show runs with a context.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.annotation.StringRes
import android.widget.Toast

/** Copies a text to the clipboard under a label and tells the user so. */
class ClipboardCopyToast(@StringRes private val label: Int, private val text: String?, @StringRes private val toast: Int) {

    fun show(context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is plain text, and a null text is passed on as it is.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(label), text))
        // A short toast follows every copy.
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
    }
}
