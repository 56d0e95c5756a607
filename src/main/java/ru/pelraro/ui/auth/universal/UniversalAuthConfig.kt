/*
 * Supplies fixed settings for universal auth: it reports the feature as disabled and uses the
 * LEELOO_UNIVERSAL_WINDOW theme. It wraps the login and password input layouts of the given view
 * in InputLayoutValidator, as the primary and secondary auth actions.
 */
package ru.pelraro.ui.auth.universal

import android.support.design.widget.TextInputLayout
import android.view.View
import com.my.mail.R
import ru.pelraro.auth.AuthAction
import ru.pelraro.ui.auth.InputLayoutValidator
import ru.pelraro.ui.auth.TwoStepAuthPresenter

class UniversalAuthConfig : UniversalAuthHost {

    override fun isUniversalAuthEnabled(): Boolean {
        return false
    }

    override fun getTheme(): TwoStepAuthPresenter.View.Theme {
        return TwoStepAuthPresenter.View.Theme.LEELOO_UNIVERSAL_WINDOW
    }

    override fun getPrimaryAuthAction(view: View): AuthAction {
        val loginInputLayout = view.findViewById<TextInputLayout>(R.id.error_login_input)
        return InputLayoutValidator(loginInputLayout)
    }

    override fun getSecondaryAuthAction(view: View): AuthAction {
        val passwordInputLayout = view.findViewById<TextInputLayout>(R.id.error_password_input)
        return InputLayoutValidator(passwordInputLayout)
    }
}
