/*
 * Login design that puts the animated gradient on the picture_background view, forwards
 * AuthAccount changes to it and supplies LeelooLoginFragment as content.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import com.my.mail.R
import ru.pelraro.auth.AuthAccount
import ru.pelraro.ui.auth.universal.LeelooLoginFragment

internal class LeelooLoginDesign(private val activity: Activity): LoginScreen {

    private val gradientBackground = AuthBackgroundGradient(activity)

    override fun onBackPressed() {
        activity.findViewById<View>(R.id.picture_background).apply {
            activity.setTheme(R.style.LeelooLogin)
            // Each call builds a new drawable. The gradient keeps its current colours, and running
            // fades repaint the new layers, since they read the reassigned layer fields.
            background = gradientBackground.createBackground()
        }
    }

    override fun getContentFragment(): Fragment {
        return LeelooLoginFragment()
    }

    override fun setAuthAccount(theme: AuthAccount) {
        gradientBackground.applyTheme(theme)
    }

    override fun getLayoutRes(): Int = R.layout.login_activity_leeloo
}
