/*
 * Implementations do their work in setUp, which receives the application and returns nothing.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication

/** A start-up step that the application runs once, when it is created. */
interface ApplicationSetup {
    fun setUp(application: MailApplication)
}

/** Another name of [ApplicationSetup]. */
typealias SetUp = ApplicationSetup
