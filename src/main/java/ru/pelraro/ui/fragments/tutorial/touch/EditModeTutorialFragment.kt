/*
 * Shows the edit-mode tutorial overlay for one avatar and relays the user's accept, dismiss and
 * close choices to the hosting activity's tutorial listener. onCreateView builds the view and
 * applies the close-button setting from configuration. It then passes the avatar parameters from
 * the arguments, the slide settings and the callbacks to EditModeTutorialView. Both the activity
 * and the configuration are looked up afresh on each use rather than cached.
 */
package ru.pelraro.ui.fragments.tutorial.touch

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.TutorialResolver
import ru.pelraro.ui.fragments.mailbox.BaseMailFragment
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.view.EditModeTutorialView
import ru.pelraro.utils.CastUtils

internal class EditModeTutorialFragment : BaseMailFragment() {

    private var editModeView: EditModeTutorialView? = null

    /**
     * Each callback resolves the activity at call time. onClose is not part of TutorialCallback,
     * so it is reachable only through this property's own anonymous type.
     */
    private val callbacks = object : EditModeTutorialFragment.TutorialCallback {
        override fun onAccept() {
            resolveTutorial().getEditModeTutorialListener().onTutorialAccepted()
        }

        fun onClose() {
            resolveTutorial().getEditModeTutorialListener().onTutorialClosed()
        }

        override fun onDismiss() {
            resolveTutorial().getEditModeTutorialListener().onTutorialDismissed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.tutorial_edit_mode, container, false)
        val close = root.findViewById<View>(R.id.tutorial_close)
        if (!slideConfiguration.isCloseButtonEnabled()) {
            close.visibility = View.GONE
        } else {
            close.setOnClickListener { callbacks.onClose() }
        }
        // This must be set before showAvatar runs, because showAvatar does nothing while
        // editModeView is null.
        editModeView = root.findViewById<EditModeTutorialView>(R.id.tutorial_view)
        // The arguments must hold an AvatarParams under "avatar_params"; if the value is missing,
        // the cast to the non-null type throws.
        val params = arguments?.getParcelable<Parcelable>("avatar_params") as AvatarParams
        showAvatar(params)
        resolve<NavDrawerResolver>().onTutorialShown()
        return root
    }

    fun showAvatar(avatarsParams: AvatarParams) {
        editModeView?.let {
            it.setTutorialCallback(callbacks)
            it.showAvatar(avatarsParams, slideConfiguration.getSlideSettings())
        }
    }

    /**
     * Read through the application context on every access, so nothing here is kept between uses.
     */
    private val slideConfiguration: Configuration.SlideConfiguration
        get() {
            val repository = ConfigurationRepository.from(context?.applicationContext)
            return repository.configuration.editModeTutorial.slideConfiguration
        }

    private inline fun <reified T> resolve(): T {
        return CastUtils.checkedCastTo(activity, T::class.java)
    }

    private fun resolveTutorial(): TutorialResolver {
        return CastUtils.checkedCastTo(activity, TutorialResolver::class.java)
    }

    /**
     * Implemented by the fragment's callbacks and handed to EditModeTutorialView.
     * AvatarTouchListener calls onAccept for touches inside the avatar and onDismiss for all
     * others.
     */
    interface TutorialCallback {
        fun onAccept()

        fun onDismiss()

    }

    companion object
}
