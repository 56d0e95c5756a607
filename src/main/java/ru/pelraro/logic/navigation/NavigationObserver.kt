/*
 * Receives a navigation command's result and runs the action with its executor; a null result, an
 * error and a cancellation all do nothing.
 */
package ru.pelraro.logic.navigation

import ru.pelraro.logic.navigation.executor.NavigationExecutor
import ru.pelraro.mailbox.cmd.Command2

/** Opens what a navigation resolved to; a link that resolved to nothing opens nothing. */
open class NavigationObserver(private val executor: NavigationExecutor<*>) : Command2.CommandCallback<NavigationAction> {
    override fun onDone(o: NavigationAction?) {
        o?.execute(executor)
    }

    override fun onError(e: Exception) {}

    override fun onCancelled() {}
}
