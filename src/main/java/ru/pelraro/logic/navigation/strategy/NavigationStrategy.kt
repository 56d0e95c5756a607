/*
 * One link kind per strategy; LinkNavigator tries them in order.
 */
package ru.pelraro.logic.navigation.strategy

import ru.pelraro.logic.navigation.NavigationAction

/** Resolves the links of one kind; null for a link it does not open. */
interface NavigationStrategy {
    fun resolve(link: String): NavigationAction?
}
