/*
 * Wraps a resolved intent; execute hands it to whichever executor is given, and that executor
 * decides flags and extras.
 */
package ru.pelraro.logic.navigation

import android.content.Intent
import ru.pelraro.logic.navigation.executor.NavigationExecutor

/** What a link resolved to: an intent to open. */
class NavigationAction(private val intent: Intent) {
    fun execute(executor: NavigationExecutor<*>) {
        executor.startActivity(intent)
    }
}
