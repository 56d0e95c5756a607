/*
 * Exposes an optional tablet toolbar and its menu view as PromoteMenuHelper's menu target; both
 * return null without a toolbar.
 */
package ru.pelraro.ui

import android.view.ViewGroup
import ru.pelraro.ui.fragments.mailbox.PromoteMenuHelper

class ToolbarPromoteMenuHost(private val toolbar: CustomTabletLandscapeToolbar?) : PromoteMenuHelper.PromoMenuTarget {

    override fun getMenuContainer(): ViewGroup? = getToolbar()?.menuView as ViewGroup?

    override fun getToolbar(): CustomTabletLandscapeToolbar? {
        return toolbar
    }
}
