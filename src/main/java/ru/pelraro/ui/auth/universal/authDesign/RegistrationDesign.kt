/*
 * Registration design for the non-Leeloo path, using plain registration layouts and an image
 * background loaded into picture_background with main_background_color.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.ui.BackgroundImageLoader

internal class RegistrationDesign(private val activity: Activity): AuthDesignLayouts {

    /**
     * This design changes nothing when progress is shown.
     */
    override fun showProgress() { }

    override fun hideProgress() {
        // The cast throws if picture_background is not an ImageView in the current layout.
        BackgroundImageLoader.from(activity, activity.findViewById<View>(R.id.picture_background) as ImageView, R.color.main_background_color).load()
    }

    override fun getTitleLayout(): Int = R.layout.registration_libverify

    override fun getContentLayout(): Int = R.layout.reg_switcher

    override fun getFooterLayout(): Int = R.layout.reg_create_account

    override fun getButtonLayout(): Int = R.layout.reg_confirm_phone

    override fun getErrorLayout(): Int {
        return R.layout.reg_confirm_question
    }
}
