/*
 * Login design for the non-Leeloo path, using UniversalLoginScreenFragment as content,
 * login_activity as layout and an image background instead of the gradient.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.auth.AuthAccount
import ru.pelraro.ui.BackgroundImageLoader
import ru.pelraro.ui.auth.universal.UniversalLoginScreenFragment

internal class TwoStepLoginDesign(private val activity: Activity): LoginScreen{

    /**
     * Read once when the design is created, then set again as the activity title on each back
     * press.
     */
    private val title: String = activity.resources.getString(R.string.add_your_email)

    override fun onBackPressed() {
        activity.setTitle(title)
        BackgroundImageLoader.from(activity, activity.findViewById<View>(R.id.picture_background) as ImageView, R.color.main_background_color).load()
    }

    override fun getContentFragment(): Fragment {
        return UniversalLoginScreenFragment()
    }

    override fun getLayoutRes(): Int = R.layout.login_activity

    /**
     * Theme changes are ignored, since this design has no gradient to recolour.
     */
    override fun setAuthAccount(theme: AuthAccount) { }

}
