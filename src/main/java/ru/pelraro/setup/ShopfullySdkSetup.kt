/*
 * Factory for the wrapper type named in its declaration. Its create method ignores the application
 * argument and returns a new wrapper built with no arguments on each call. The class is tagged for
 * debug-level logging.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.util.ShopfullySdkWrapper
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "SetUpShopfullySdk", logLevel = Level.D)
class ShopfullySdkSetup : PresenterFactory<ShopfullySdkWrapper>(ShopfullySdkWrapper::class.java) {

    override fun create(application: MailApplication): ShopfullySdkWrapper {
        return createShopfullySdk(application)
    }

    fun createShopfullySdk(application: MailApplication): ShopfullySdkWrapper {
        return ShopfullySdkWrapper()
    }
}
