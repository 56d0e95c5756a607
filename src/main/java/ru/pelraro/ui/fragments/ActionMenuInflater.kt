/*
 * Turns an ActionMenu model into entries on an Android Menu. inflateMenu walks the top-level items
 * and adds each one either as a plain item or as a submenu filled from its subItems. Icons come
 * from a PredefinedMenuAction looked up by the action's name, which resolves them through the
 * ToolbarIcons given to the constructor. Each VisibilityType becomes a show-as-action flag.
 */
package ru.pelraro.ui.fragments

import android.view.Menu
import android.view.MenuItem
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.ui.fragments.mailbox.ActionMenu
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarIcons

class ActionMenuInflater(private val menuActionIcons: ToolbarIcons) {

    fun inflateMenu(actionMenu: ActionMenu, androidMenu: android.view.Menu) {
        for (item in actionMenu.items) {
            // Only one level of nesting is built: an item with children becomes a submenu, and the
            // children's own subItems are never read.
            if (item.subItems.isEmpty()) {
                addSimpleItem(androidMenu, item)
            } else {
                addSubMenuItem(androidMenu, item)
            }
        }
    }

    private fun addSimpleItem(menu: android.view.Menu, item: ActionMenu.Item) {
        val action = item.action
        val menuItem = menu.add(Menu.NONE, item.id, Menu.NONE, action.titleResId)
        // The lookup goes by name, so every action's name must match a PredefinedMenuAction
        // constant.
        menuItem.setIcon(PredefinedMenuAction.valueOf(action.name).getIconResId(menuActionIcons))
                .setShowAsAction(toShowAsActionFlag(item.visibilityType))
    }

    private fun addSubMenuItem(menu: android.view.Menu, item: ActionMenu.Item) {
        val action = item.action
        val subMenu = menu.addSubMenu(Menu.NONE, item.id, Menu.NONE, action.titleResId)
        subMenu.setIcon(PredefinedMenuAction.valueOf(action.name).getIconResId(menuActionIcons))
        // Removes the submenu's header, so it opens without a title row.
        subMenu.clearHeader()

        // SubMenu has no setShowAsAction, so the flag goes on the MenuItem that stands for the
        // submenu in the parent menu.
        val subMenuItem = subMenu.item
        subMenuItem.setShowAsAction(toShowAsActionFlag(item.visibilityType))

        for (subItem in item.subItems) {
            val subAction = subItem.action
            // Children get only a title and a flag, with no icon.
            subMenu.add(Menu.NONE, subItem.id, Menu.NONE, subAction.titleResId).setShowAsAction(toShowAsActionFlag(subItem.visibilityType))
        }
    }

    /**
     * For example, ALWAYS_HIDDEN maps to SHOW_AS_ACTION_NEVER, which keeps the item in the
     * overflow.
     */
    private fun toShowAsActionFlag(type: ActionMenu.VisibilityType): Int {
        return when (type) {
            ActionMenu.VisibilityType.ALWAYS_SHOWN -> MenuItem.SHOW_AS_ACTION_ALWAYS
            ActionMenu.VisibilityType.IF_ROOM -> MenuItem.SHOW_AS_ACTION_IF_ROOM
            ActionMenu.VisibilityType.ALWAYS_HIDDEN -> MenuItem.SHOW_AS_ACTION_NEVER
        }
    }
}
