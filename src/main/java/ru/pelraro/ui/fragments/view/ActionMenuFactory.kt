/*
 * Builds the toolbar action menu shown for messages in a thread. The configured thread view action
 * mode decides whether the flag action and the group of message functions are added. In compact
 * mode neither is added, so the menu is built with no actions from this method. Every action added
 * here is always shown, and each one calls back to the matching listener method.
 */
package ru.pelraro.ui.fragments.view

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.ActionMenu
import ru.pelraro.ui.fragments.mailbox.ActionMenuBuilder

class ActionMenuFactory {

    fun create(
        dataManager: CommonDataManager,
        listener: ActionListener,
        configuration: Configuration,
        isCompactMode: Boolean
    ): ActionMenu {

        val builder = ActionMenuBuilder(configuration, BarPlace.MESSAGES_IN_THREAD_TOOLBAR)
        val viewMode = configuration.threadViewActionMode

        // The flag toggle comes first, so it is the leftmost action when it is shown.
        if (viewMode.needShowFlagOnToolbar() && !isCompactMode) {
            builder.addAction(PredefinedMenuAction.FLAG.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) {
                listener.onToggleFlagAction()
            }
        }

        // The function actions are added in the order move, spam, archive if available, then
        // delete.
        if (viewMode.needShowFunctionOnToolbar() && !isCompactMode) {
            builder.addAction(PredefinedMenuAction.MOVE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) { listener.onMoveAction() }
                .addAction(PredefinedMenuAction.SPAM.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) { listener.onSpamAction() }
            // Archive is skipped when the data manager reports that archiving is unavailable, so
            // delete directly follows spam.
            if (dataManager.isArchiveAvailable()) {
                builder.addAction(PredefinedMenuAction.ARCHIVE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) { listener.onArchiveAction() }
            }
            builder.addAction(PredefinedMenuAction.DELETE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN) { listener.onDeleteAction() }

        }
        return builder.build()
    }

}
