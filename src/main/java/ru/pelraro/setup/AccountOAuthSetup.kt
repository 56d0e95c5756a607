/*
 * Registers an AccountOAuthListener so account OAuth flags are synced after each configuration
 * update.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.ConfigInitializer

internal class AccountOAuthSetup : ApplicationSetup {
    override fun setUp(application: MailApplication) {
        ConfigInitializer.from(application).addListener(AccountOAuthListener(application))
    }
}
