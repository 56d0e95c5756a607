/*
 * Builds the new-mail plate, picking the enabled variant when the NEW_MAIL_PLATE content feature
 * is on for this context and the disabled one otherwise, re-reading the flag on every createPlate
 * call.
 */
package ru.pelraro.ui.fragments.mailbox.newmail

import android.content.Context

import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class NewMailViewFactory(private val context: Context) {
    fun createPlate(): NewMailPlate {
        return if (isPlateEnabled()) {
            NewMailPlateEnabled()
        } else {
            NewMailPlateDisabled()
        }
    }

    fun isPlateEnabled(): Boolean {
        return CommonDataManager.from(context).isFeatureEnabled(ContentFeature.NEW_MAIL_PLATE, context)
    }
}
