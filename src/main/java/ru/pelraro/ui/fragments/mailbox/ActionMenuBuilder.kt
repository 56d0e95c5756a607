/*
 * Every addAction appends one item and returns the builder, so calls chain. build copies the
 * items, so actions added later do not change a menu already built.
 */
package ru.pelraro.ui.fragments.mailbox

import android.view.View
import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace

/** Builds the action menu of a bar: its actions in the order they are added, each under an id of its own. */
class ActionMenuBuilder(configuration: Configuration, barPlace: BarPlace) {

    private val items = ArrayList<ActionMenu.Item>()

    fun addAction(action: ActionMenu.Action, visibilityType: ActionMenu.VisibilityType, callback: () -> Unit): ActionMenuBuilder {
        // A fresh generated id for each action, even when the same action is added twice.
        items.add(ActionMenu.Item(View.generateViewId(), action, emptyList(), visibilityType, callback))
        return this
    }

    fun build() = ActionMenu(items.toList())
}
