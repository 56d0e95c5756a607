/*
 * Chooses the login and registration designs. The Leeloo variants are used only when the
 * UNIVERSAL_AUTH content feature is supported and the two-step auth configuration has both its
 * enabled and Leeloo design flags set; in every other case the older designs are used. Both checks
 * are read again on every create call.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class LoginDesignFactory(private val activity: Activity) {

    fun createAuthDesign(): LoginScreen {
        // Example: with the feature supported but the Leeloo design flag off, this returns
        // TwoStepLoginDesign. With the feature unsupported, the && skips reading the
        // configuration.
        return if (isUniversalAuthEnabled() && isTwoStepAuthEnabled()) {
            LeelooLoginDesign(activity)
        } else {
            TwoStepLoginDesign(activity)
        }
    }

    fun createRegistrationDesign(): AuthDesignLayouts {
        return if (isUniversalAuthEnabled() && isTwoStepAuthEnabled()) {
            LeelooRegistrationDesign(activity)
        } else {
            RegistrationDesign(activity)
        }
    }

    private fun isUniversalAuthEnabled(): Boolean {
        val context = activity.applicationContext
        return CommonDataManager.from(context).isFeatureSupported(ContentFeature.UNIVERSAL_AUTH, context)
    }

    private fun isTwoStepAuthEnabled(): Boolean {
        val configuration = ConfigurationRepository.from(activity.applicationContext).configuration
        configuration.twoStepAuth.let {
            if (it.isEnabled() && it.isLeelooDesignEnabled())
                return true
        }
        return false
    }
}
