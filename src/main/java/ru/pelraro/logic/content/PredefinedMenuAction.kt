/*
 * Lists the bulk menu actions, each pairing a fixed title string with an icon taken from a
 * ToolbarIcons style, so icons follow the toolbar style.
 */
package ru.pelraro.logic.content

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

import com.my.mail.R

import ru.pelraro.ui.fragments.mailbox.ActionMenu
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarIcons

enum class PredefinedMenuAction(@param:StringRes private val titleResId: Int) {
    READ(R.string.mapp_mark_all_read) {
        override fun getIconResId(menuActionIcons: ToolbarIcons): Int {
            return menuActionIcons.readIcon()
        }
    },
    ARCHIVE(R.string.archive) {
        override fun getIconResId(menuActionIcons: ToolbarIcons): Int {
            return menuActionIcons.archiveIcon()
        }
    },
    DELETE(R.string.delete) {
        override fun getIconResId(menuActionIcons: ToolbarIcons): Int {
            return menuActionIcons.deleteIcon()
        }
    },
    MOVE(R.string.action_move_to_folder) {
        override fun getIconResId(menuActionIcons: ToolbarIcons): Int {
            return menuActionIcons.moveIcon()
        }
    },
    SPAM(R.string.mapp_mark_as_spam) {
        override fun getIconResId(menuActionIcons: ToolbarIcons): Int {
            return menuActionIcons.spamIcon()
        }
    },
    FLAG(R.string.mapp_mark_all_flagged) {
        override fun getIconResId(menuActionIcons: ToolbarIcons): Int {
            return menuActionIcons.flagIcon()
        }
    };

    /**
     * Built once per constant, when the enum is created, from the constant's name and title, so
     * each access returns the same ActionMenu.Action object.
     */
    val action: ActionMenu.Action

    init {
        action = ActionMenu.Action(name, titleResId)
    }

    /**
     * Each constant overrides this to ask the given ToolbarIcons for its matching icon; a new
     * constant needs both this override and a title string.
     */
    @DrawableRes
    abstract fun getIconResId(menuActionIcons: ToolbarIcons): Int
}
