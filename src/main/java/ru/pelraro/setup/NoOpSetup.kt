/*
 * Setup step whose setUp does nothing with the application.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication

internal class NoOpSetup : ApplicationSetup {
    override fun setUp(application: MailApplication) {}
}
