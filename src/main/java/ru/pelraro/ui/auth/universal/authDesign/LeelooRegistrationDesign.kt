/*
 * Registration design that shows the gradient background in picture_background and takes its
 * layouts from the leeloo registration resources.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.view.View
import com.my.mail.R

internal class LeelooRegistrationDesign(private val activity: Activity) : AuthDesignLayouts {

    /**
     * applyTheme is never called on this instance, so its layers stay in the default resource
     * colours.
     */
    private val gradientBackground = AuthBackgroundGradient(activity)

    override fun showProgress() {
        activity.setTheme(R.style.LeelooReg)
    }

    override fun hideProgress() {
        // A freshly built gradient drawable is installed each time progress is hidden.
        activity.findViewById<View>(R.id.picture_background).background = gradientBackground.createBackground()
    }

    override fun getTitleLayout(): Int = R.layout.leeloo_registration_libverify

    override fun getContentLayout(): Int = R.layout.leeloo_reg_switcher

    override fun getFooterLayout(): Int = R.layout.leeloo_reg_create_account

    override fun getButtonLayout(): Int = R.layout.leeloo_reg_confirm_phone

    override fun getErrorLayout(): Int {
        return R.layout.leeloo_reg_confirm_question
    }

}
