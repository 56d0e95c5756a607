/*
 * Shows the tutorial layout as a dialog, with the window setup split across two callbacks. The
 * transparent background and the no-title feature are set while the view is created, and the width
 * and height are applied in onResume before super.
 */
package ru.pelraro.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.my.mail.R

/**
 * Full-width dialog with the redesign tutorial; both the close and the continue buttons dismiss it.
 */
class LeelooTutorialDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // requestFeature has to run before the window's content is set, which is why it sits here
        // and not in onResume.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        val savedViewState = inflater.inflate(R.layout.leeloo_redesign_tutorial, container, false)

        // The layout root must be a ViewGroup, or this cast throws ClassCastException.
        val view = savedViewState as ViewGroup

        view.findViewById<View>(R.id.close_plate_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        view.findViewById<View>(R.id.tutorial_continue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        return view
    }

    override fun onResume() {

        // Both !! need a dialog with a window, so this fails if the fragment is shown embedded
        // instead of as a dialog.
        val params = this.dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // The changed params are assigned back so that the window applies them.
        this.dialog!!.window!!.attributes = params

        super.onResume()
    }

}
