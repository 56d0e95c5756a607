/*
 * Shows an error dialog that the user cannot dismiss without pressing a button. Continue calls
 * back into the host activity, and cancel finishes that activity. The host must implement
 * NoProfilesCallback; this is checked when the fragment attaches, before the dialog is built.
 */
package ru.pelraro.ui

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Html
import android.text.Spanned
import com.my.mail.R
import ru.pelraro.uikit.dialog.AlertDialogHelper

class NoProfilesDialogFragment : DialogFragment() {

    interface NoProfilesCallback {
        fun onContinueClicked()
    }

    init {
        // Set in the constructor, so back presses and outside taps never dismiss the dialog; only
        // the two buttons close it.
        setCancelable(false)
    }

    private lateinit var callback: NoProfilesCallback

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Failing on attach means the continue button can never reach an uninitialized lateinit
        // callback.
        if (context !is NoProfilesCallback) throw IllegalStateException("Activity must implement callback interface!")
        callback = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return with(AlertDialogHelper.AlertDialogBuilder(activity)) {
            setTitle(getString(R.string.error))
            setMessage(formatHtml(getString(R.string.error_no_profiles_message)))
            setPositiveButton(getString(R.string.dialog_continue)) { _, _ ->
                callback.onContinueClicked()
            }
            setNegativeButton(getString(R.string.cancel)) { _, _ ->
                activity?.finish()
            }
            create().dialog
        }
    }

    private fun formatHtml(text: String): Spanned {
        // Before API N only the one-argument fromHtml exists; the flagged form asks for the same
        // legacy parsing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }
}
