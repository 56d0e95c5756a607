/*
 * Chooses the AuthDesignResolver for the login screen: UniversalAuthConfig when the
 * NEW_AUTH_DESIGN content feature is enabled for this context, otherwise UniversalAuthDesign, with
 * a new instance on every create call.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class AuthDesignResolverFactory(private val context: Context) {
    fun create(): AuthDesignResolver {
        return if (isNewDesignEnabled()) {
            UniversalAuthConfig()
        } else {
            UniversalAuthDesign()
        }
    }

    private fun isNewDesignEnabled(): Boolean {
        val commonDataManager = CommonDataManager.from(context)
        return commonDataManager.isEnabled(ContentFeature.NEW_AUTH_DESIGN, context)
    }
}
