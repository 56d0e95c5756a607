package ru.pelraro.ui

import android.view.ViewGroup
import ru.pelraro.ui.fragments.mailbox.PromoteMenuHelper

class ToolbarPromoteMenuHost(private val toolbar: CustomTabletLandscapeToolbar?) : PromoteMenuHelper.PromoMenuTarget {

    override val menuContainer: ViewGroup?
        get() = getToolbar()?.menuView as ViewGroup?

    override fun getToolbar(): CustomTabletLandscapeToolbar? {
        return toolbar
    }
}
