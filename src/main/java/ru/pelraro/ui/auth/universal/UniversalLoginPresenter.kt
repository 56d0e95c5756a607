/*
 * Adjusts the two-step auth presenter: a checked login always advances to nextStep, and the SMS
 * path shows PASSWORD_WITH_SMS. Each login change records whether the login is null or empty
 * before updating it.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.ui.auth.TwoStepAuthPresenterImpl

class UniversalLoginPresenter(
        appContext: Context,
        currentTheme: TwoStepAuthPresenter.View.Theme,
        loginFlowInitiator: TwoStepAuthPresenter.LoginFlowInitiator) : TwoStepAuthPresenterImpl(appContext, loginFlowInitiator, currentTheme) {

    override fun onLoginChecked(login: String?) {
        showStep(nextStep)
    }

    override fun showPasswordWithSms() {
        showStep(TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS)
    }

    override fun onLoginChanged(login: String?) {
        // goNext is true exactly when the login is null or empty, and it is passed on as
        // setLoginEmpty's flag.
        val goNext = login.isNullOrEmpty()
        setLoginEmpty(goNext)
        updateLogin(login)
    }

}
