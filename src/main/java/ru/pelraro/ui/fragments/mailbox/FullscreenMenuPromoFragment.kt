/*
 * Finds the feature among the configured promo features by the name given to newInstance.
 * Dismissing the dialog records the promo's progress for that name.
 */
package ru.pelraro.ui.fragments.mailbox

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import ru.pelraro.config.ConfigurationRepository

/** The promo of a menu item over the whole screen: the configured feature's title and description. */
class FullscreenMenuPromoFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val resName = arguments?.getString(EXTRA_RES_NAME)
        // If no feature matches, the dialog has no title or message, only the OK button.
        val feature = ConfigurationRepository.from(context).configuration.promoFeatureConfigs.firstOrNull { it.name == resName }
        return AlertDialog.Builder(requireContext())
                .setTitle(feature?.title)
                .setMessage(feature?.description)
                .setPositiveButton(android.R.string.ok, null)
                .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Recorded on any dismiss, whether by OK, back or a touch outside, and only when a name
        // was given.
        arguments?.getString(EXTRA_RES_NAME)?.let {
            PromoteMenuHelper.setPromoProgress(requireContext(), it, PromoteMenuHelper.PromoProgress.FULLSCREEN_DISMISSED)
        }
    }

    companion object {
        private const val EXTRA_RES_NAME = "res_name"

        fun newInstance(resName: String) = FullscreenMenuPromoFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_RES_NAME, resName) }
        }
    }
}
