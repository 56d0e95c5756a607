/*
 * Sets up configuration by locating ConfigInitializer through the app's locator and initializing
 * it.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.ConfigInitializer

class ConfigSetUp: SetUp {
    override fun setUp(app: MailApplication) {
        app.locator.locate(ConfigInitializer::class.java).initialize()
    }
}
