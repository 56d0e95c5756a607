/*
 * Common surface of the executors: the screen they start from and startActivity.
 */
package ru.pelraro.logic.navigation.executor

import android.content.Intent

/** Opens what a navigation resolved to, from its screen of type T. */
interface NavigationExecutor<T> {
    val target: T

    fun startActivity(intent: Intent)
}
