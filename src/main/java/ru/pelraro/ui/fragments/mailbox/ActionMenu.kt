/*
 * Holds a toolbar action menu as items with nested sub-items and dispatches a selected id to the
 * matching callback.
 */
package ru.pelraro.ui.fragments.mailbox

import android.support.annotation.StringRes

data class ActionMenu(val items: List<Item>) {

    /**
     * Searches items in order, checking each item before its sub-items and going only one level
     * deep. The first id match runs its callback and returns true; false means no item or sub-item
     * has that id.
     */
    fun performAction(id: Int): Boolean {
        for (item in items) {
            if (item.id == id) {
                item.callback()
                return true
            }
            for (subItem in item.subItems) {
                if (subItem.id == id) {
                    subItem.callback()
                    return true
                }
            }
        }
        return false
    }

    data class Item(
            val id: Int,
            val action: Action,
            val subItems: List<Item>,
            val visibilityType: VisibilityType,
            val callback: () -> Unit)

    data class Action(val name: String, @StringRes val titleResId: Int)

    enum class VisibilityType {
        ALWAYS_SHOWN,
        IF_ROOM,
        ALWAYS_HIDDEN;
    }
}
