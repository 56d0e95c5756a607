/*
 * Component factory for the SafeUtils type. Each createSafeUtils call returns a new SafeUtilsImpl
 * built from the application.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.util.SafeUtils
import ru.pelraro.util.SafeUtilsImpl

class SafeUtilsSetup : ComponentFactory<SafeUtils>(SafeUtils::class.java) {

    override fun create(application: MailApplication): SafeUtils {
        return createSafeUtils(application)
    }

    fun createSafeUtils(application: MailApplication): SafeUtils {
        return SafeUtilsImpl(application)
    }
}
