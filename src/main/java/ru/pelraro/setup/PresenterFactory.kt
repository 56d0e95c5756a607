/*
 * Subclasses pass the class they build as type, and create, which receives the application,
 * returns the instance.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication

/**
 * A start-up step that creates an application-wide component; the application registers it in
 * the Locator under [type].
 */
abstract class PresenterFactory<T : Any>(val type: Class<T>) {
    abstract fun create(application: MailApplication): T
}

/** Another name of [PresenterFactory]. */
typealias ComponentFactory<T> = PresenterFactory<T>
