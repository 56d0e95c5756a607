/*
 * Tries the strategies lazily in order and stops at the first non-null action; if none matches, or
 * the list is empty, the command carries null.
 */
package ru.pelraro.logic.navigation

import ru.pelraro.logic.navigation.strategy.NavigationStrategy
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.ValueCommand

/** Resolves a link by the first of the strategies that opens it. */
open class LinkNavigator {
    fun resolve(link: String, strategies: List<NavigationStrategy>): Command2<NavigationAction> =
            ValueCommand<NavigationAction>(strategies.asSequence().mapNotNull { it.resolve(link) }.firstOrNull())
}
