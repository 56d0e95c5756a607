/*
 * Exposes the AccessorComponent through which a screen's accesses run.
 */
package ru.pelraro.lifecycle

/** A screen whose accesses to the mailbox live as long as it does. */
interface ActivityScopeAware {
    val stateHost: AccessorComponent
}
