/*
 * Gives the child count a toolbar should have once its menu is laid out.
 */
package ru.pelraro.ui.fragments.mailbox.menu

/** How a toolbar's menu is laid out once resolved: the count of the toolbar's children then. */
interface MenuResolution {
    fun expectedChildCount(): Int
}
