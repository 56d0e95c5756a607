/*
 * Registers a NetworkAnalyticsImpl in the Locator under the NetworkAnalytics interface, so lookups
 * by that interface return this one instance.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.network.NetworkAnalytics
import ru.pelraro.util.analytics.NetworkAnalyticsImpl
import ru.pelraro.utils.Locator

internal class AnalyticsSetup : ApplicationSetup {

    override fun setUp(application: MailApplication) {
        Locator.from(application).register(NetworkAnalytics::class.java, NetworkAnalyticsImpl(application))
    }
}
