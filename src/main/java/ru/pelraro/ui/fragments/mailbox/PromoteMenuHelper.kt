/*
 * Shows a fullscreen promo for a toolbar menu item once the toolbar menu has settled, and keeps
 * per-resource promo progress in the default shared preferences. promote asks the activity for its
 * PromoMenuTarget and acts at once if the target reports the menu resolved. Otherwise it installs
 * a HierarchyListener on the menu container that waits for child additions and fires once
 * resolution is reached. The promo dialog is added under one fixed tag, which both prevents
 * duplicates and lets dismissPromo find it.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.preference.PreferenceManager
import android.support.annotation.IdRes
import android.support.v4.app.FragmentManager
import android.support.v7.view.menu.ActionMenuItemView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.ui.fragments.mailbox.menu.MenuResolution

import java.util.LinkedHashMap

class PromoteMenuHelper(
        private val context: Context,
        private val toolbarActivity: ToolbarActivity) {

    /**
     * Nothing is shown if the activity has no target, if the menu lacks the item, or if the menu
     * never resolves.
     */
    fun promote(@IdRes resId: Int, resName: String, resolution: MenuResolution, supportFragmentManager: FragmentManager) {
        showWhenReady(resolution) {
            val currentView = findViewInToolbar(resId)
            if (currentView != null) showPromoFragment(resName, supportFragmentManager)
        }
    }

    fun findView(@IdRes id: Int): View? {
        return findViewInToolbar(id)
    }

    /**
     * When the toolbar has no view carrying the id, the last view of the menu container stands in
     * for it; otherwise the view with that id is returned. The result is null without a target or
     * when the menu has no item with that id.
     */
    private fun findViewInToolbar(@IdRes id: Int): View? {
        val target = toolbarActivity.getPromoTarget()
        return if (target != null && target.hasMenuItem(id)) {
            if (target.hasView(id)) {
                target.getPromoView()
            } else {
                target.findToolbarView(id)
            }
        } else {
            null
        }
    }

    /**
     * If the container is missing, the action is dropped. Setting the listener replaces any
     * listener already on the container, so a second call made before resolution replaces the
     * earlier pending action.
     */
    private fun showWhenReady(menuResolution: MenuResolution, action: () -> Unit) {
        val target = toolbarActivity.getPromoTarget()
        when {
            target != null && target.isResolved(menuResolution) -> action()
            target != null -> target.getMenuContainer()?.setOnHierarchyChangeListener(HierarchyListener(target, action, menuResolution))
        }
    }

    private fun showPromoFragment(resName: String, fm: FragmentManager) {
        // The tag check keeps a second promo dialog and a second analytics event from appearing
        // while one is already shown; the event is sent just before the dialog is shown on the new
        // transaction.
        if (fm.findFragmentByTag(FRAGMENT_FULLSCREEN_PROMO_TAG) == null) {
            fm.beginTransaction()
                    .also { sendPromoAnalytics(context, resName) }
                    .apply { FullscreenMenuPromoFragment.newInstance(resName).show(this, FRAGMENT_FULLSCREEN_PROMO_TAG) }
        }
    }

    @Analytics
    private fun sendPromoAnalytics(context: Context, resName: String) {
        val param = LinkedHashMap<String, String>()
        param["resource"] = resName
        // The event is logged only when the context is not AnalyticsAware.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).logEvent("InMailPromo_View", param)
        }
    }

    interface PromoMenuTarget {

        fun isResolved(resolution: MenuResolution): Boolean {
            val toolbar = getToolbar()
            // Because && binds tighter than ||, this reads as (toolbar present and child count
            // equals the expected count) or a promo view exists. For example, an expected count of
            // 3 with 3 toolbar children counts as resolved.
            return toolbar != null && toolbar.childCount == resolution.expectedChildCount() || hasPromoView()
        }

        // True while the toolbar has no view with this id
        fun hasView(@IdRes id: Int): Boolean {
            return getToolbar()?.findViewById<View>(id) == null
        }

        fun hasMenuItem(@IdRes id: Int): Boolean {
            return getToolbar()?.menu?.findItem(id) != null
        }

        fun findToolbarView(@IdRes id: Int): View? {
            return getToolbar()?.findViewById<View>(id)
        }

        fun getPromoView(): View? {
            // Only the last child of the menu container is considered, and it counts only if it is
            // not an ActionMenuItemView. An empty container asks for index -1, which ViewGroup
            // answers with null.
            return getMenuContainer()?.run { getChildAt(childCount - 1)?.takeIf { PromoteMenuHelper.isNotActionItem(it) } }
        }

        fun getMenuContainer(): ViewGroup?
        fun hasPromoView(): Boolean {
            return getPromoView() != null
        }

        fun getToolbar(): Toolbar?
    }

    interface ToolbarActivity {
        fun getPromoTarget(): PromoMenuTarget?
    }

    class ToolbarPromoTarget(private val toolbar: Toolbar?) : PromoMenuTarget {
        override fun getToolbar(): Toolbar? {
            return toolbar
        }

        override fun getMenuContainer(): ViewGroup? {
            // The menu container is taken to be the toolbar's child at index 1; a child of any
            // other type gives null.
            return getToolbar()?.getChildAt(1) as? ViewGroup
        }
    }

    class HierarchyListener(
            private val toolbar: PromoMenuTarget,
            private val action: () -> Unit,
            private val resolution: MenuResolution) : ViewGroup.OnHierarchyChangeListener {

        override fun onChildViewRemoved(parent: View?, child: View?) {

        }

        override fun onChildViewAdded(parent: View?, child: View?) {
            // Runs the action once the menu is resolved, then the listener detaches itself.
            if (toolbar.isResolved(resolution)) {
                (parent as? ViewGroup)?.setOnHierarchyChangeListener(null)
                action()
            }
        }
    }

    /**
     * Progress is stored by constant name and read back with valueOf.
     */
    enum class PromoProgress {
        BADGE_PRESSED, FULLSCREEN_DISMISSED, NONE
    }

    companion object {
        /**
         * The key is the prefix plus the resource name, so res "x" reads "MENU_PROMO_PROGRESS_x".
         * A missing key yields NONE, while a stored string that is not a constant name makes
         * valueOf throw IllegalArgumentException.
         */
        fun getPromoProgress(context: Context, res: String): PromoProgress {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val value = preferences
                    .getString(PREF_MENU_PROMO_PROGRESS + res, null)
            return if (value != null) {
                PromoProgress.valueOf(value)
            } else {
                PromoProgress.NONE
            }
        }

        fun setPromoProgress(context: Context, res: String, progress: PromoProgress) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(PREF_MENU_PROMO_PROGRESS + res, progress.name)
                    .apply()
        }

        fun dismissPromo(fragmentManager: FragmentManager) {
            val f = fragmentManager.findFragmentByTag(FRAGMENT_FULLSCREEN_PROMO_TAG) as? FullscreenMenuPromoFragment?
            f?.dismiss()
        }

        @IdRes
        fun getResourceId(context: Context?, id: String): Int {
            // Returns 0 when the context is null or when getIdentifier finds no id of that name.
            return context?.resources?.getIdentifier(id, "id", context.packageName) ?: 0
        }

        fun isPromoViewReady(toolbarActivity: ToolbarActivity, @IdRes id: Int): Boolean {
            val target = toolbarActivity.getPromoTarget()
            // True when the menu has the item but no toolbar view carries that id yet, since
            // hasView is true on absence.
            return target != null && target.hasMenuItem(id) && target.hasView(id)
        }

        fun isNotActionItem(view: View): Boolean {
            return view !is ActionMenuItemView
        }
    }
}

/**
 * The same tag is used to show the promo fragment, to check for a duplicate and to dismiss it.
 */
private const val FRAGMENT_FULLSCREEN_PROMO_TAG = "FRAGMENT_FULLSCREEN_PROMO_TAG"
private const val PREF_MENU_PROMO_PROGRESS = "MENU_PROMO_PROGRESS_"
