/*
 * A one-method callback; the implementation receives the flag and decides what skipping means.
 */
package ru.pelraro.ui.fragments.tutorial.skip

/** Skips the tutorial being shown. */
interface SkipHandler {
    fun skipTutorial(skip: Boolean)
}
