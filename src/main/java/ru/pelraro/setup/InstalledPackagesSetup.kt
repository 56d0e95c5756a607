/*
 * Looks up the ConfigInitializer through the Locator and adds an InstalledPackagesListener, so
 * package checks follow each configuration update.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.ConfigInitializer
import ru.pelraro.utils.Locator

internal class InstalledPackagesSetup : ApplicationSetup {
    override fun setUp(application: MailApplication) {
        Locator.from(application).locate(ConfigInitializer::class.java).addListener(InstalledPackagesListener(application))
    }
}
