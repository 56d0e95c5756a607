/*
 * On each configuration update, copies the configuration's OAuth flag to every account of the
 * app's account type.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.auth.Authenticator
import ru.pelraro.config.ConfigInitializer.ConfigurationListener
import ru.pelraro.config.ConfigurationRepository

internal class AccountOAuthListener
internal constructor(private val app: MailApplication) : ConfigurationListener {

    override fun onConfigUpdated() {
        val repository = ConfigurationRepository.from(app)
        val configuration = repository.configuration
        // A zero timestamp leaves all accounts untouched. Otherwise each account gets "true" or
        // "false" under the oauth_enabled user-data key, replacing any earlier value.
        if (configuration.getOAuthEnableTimestamp() != 0L) {
            val authenticator = Authenticator.getAccountManagerWrapper(app)
            val accounts = authenticator.getAccountsByType("com.my.mail")
            for (ac in accounts) {
                authenticator.setUserData(ac, "oauth_enabled", configuration.isOAuthEnabled.toString())
            }
        }
    }
}
