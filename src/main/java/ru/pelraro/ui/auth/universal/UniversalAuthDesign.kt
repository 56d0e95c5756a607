/*
 * Resolver for the non-new design: both step error actions wrap a TextView found by id
 * (error_login_first_step for the first step, error_login for the second) in TextErrorView.
 * Universal auth is always reported as enabled, and the theme is UNIVERSAL_WINDOW_ROUND_ICONS.
 */
package ru.pelraro.ui.auth.universal

import android.view.View
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.auth.AuthAction
import ru.pelraro.auth.TextErrorView
import ru.pelraro.ui.auth.TwoStepAuthPresenter

class UniversalAuthDesign : AuthDesignResolver {

    override fun getPrimaryAuthAction(view: View): AuthAction {
        val errorView = view.findViewById<View>(R.id.error_login_first_step) as TextView
        return TextErrorView(errorView)
    }

    override fun getSecondaryAuthAction(view: View): AuthAction {
        val errorView = view.findViewById<View>(R.id.error_login) as TextView
        return TextErrorView(errorView)
    }

    override fun isUniversalAuthEnabled() = true

    override fun getTheme() = TwoStepAuthPresenter.View.Theme.UNIVERSAL_WINDOW_ROUND_ICONS
}
