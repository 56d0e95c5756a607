package ru.pelraro.ui.fragments

import android.view.Menu
import android.view.MenuItem
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.ui.fragments.mailbox.ActionMenu
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarIcons

class ActionMenuInflater(private val menuActionIcons: ToolbarIcons) {

    /**
     * Items without sub-items become plain menu entries; the rest become submenus, preserving
     * actionMenu order.
     */
    fun inflateMenu(actionMenu: ActionMenu, androidMenu: android.view.Menu) {
        for (item in actionMenu.items) {
            if (item.getSubItems().isEmpty()) {
                addSimpleItem(androidMenu, item)
            } else {
                addSubMenuItem(androidMenu, item)
            }
        }
    }

    private fun addSimpleItem(menu: android.view.Menu, item: ActionMenu.Item) {
        val action = item.getAction()
        val menuItem = menu.add(Menu.NONE, item.getId(), Menu.NONE, action.getTitle())
        // valueOf throws IllegalArgumentException if the action name is not a PredefinedMenuAction
        // constant.
        menuItem.setIcon(PredefinedMenuAction.valueOf(action.getName()).getIconResId(menuActionIcons))
                .setShowAsAction(toShowAsActionFlag(item.getVisibilityType()))
    }

    private fun addSubMenuItem(menu: android.view.Menu, item: ActionMenu.Item) {
        val action = item.getAction()
        val subMenu = menu.addSubMenu(Menu.NONE, item.getId(), Menu.NONE, action.getTitle())
        subMenu.setIcon(PredefinedMenuAction.valueOf(action.getName()).getIconResId(menuActionIcons))
        // Removes the submenu header so the popup shows only its entries.
        subMenu.clearHeader()

        // Show-as-action must be set on the submenu's own MenuItem, since SubMenu has no such
        // setter.
        val subMenuItem = subMenu.item
        subMenuItem.setShowAsAction(toShowAsActionFlag(item.getVisibilityType()))

        for (subItem in item.getSubItems()) {
            val subAction = subItem.getAction()
            subMenu.add(Menu.NONE, subItem.getId(), Menu.NONE, subAction.getTitle()).setShowAsAction(toShowAsActionFlag(subItem.getVisibilityType()))
        }
    }

    private fun toShowAsActionFlag(type: ActionMenu.VisibilityType): Int {
        // Exhaustive over VisibilityType; adding a constant makes this fail to compile until
        // mapped.
        return when (type) {
            ActionMenu.VisibilityType.ALWAYS_SHOWN -> MenuItem.SHOW_AS_ACTION_ALWAYS
            ActionMenu.VisibilityType.IF_ROOM -> MenuItem.SHOW_AS_ACTION_IF_ROOM
            ActionMenu.VisibilityType.ALWAYS_HIDDEN -> MenuItem.SHOW_AS_ACTION_NEVER
        }
    }
}
