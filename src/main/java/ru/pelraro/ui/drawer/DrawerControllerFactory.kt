/*
 * Picks which navigator and drawer-delegate pair an activity gets, based on the DRAWER_REDESIGN
 * content feature.
 */
package ru.pelraro.ui.drawer

import android.content.Context
import android.support.v4.app.FragmentActivity
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.drawer.navigator.DrawerNavigator
import ru.pelraro.ui.drawer.navigator.FoldersDrawerNavigator

class DrawerControllerFactory(private val applicationContext: Context) {
    fun createDrawerController(fragmentActivity: FragmentActivity): CombinedDrawerController = when {
        // In the redesigned drawer, the drawer-delegate calls do nothing, and back handling
        // reports the press as not consumed.
        isDrawerRedesignEnabled() -> CombinedDrawerController(FoldersDrawerNavigator(fragmentActivity), NoOpDrawerDelegate())
        else -> {
            val navigator = DrawerNavigator(fragmentActivity)
            // The same DrawerNavigator instance is shared, so the delegate works on the drawer
            // layout the navigator finds in ensureMailsFragment.
            CombinedDrawerController(navigator, FragmentDrawerDelegate(fragmentActivity, navigator))
        }
    }

    fun isDrawerRedesignEnabled() = CommonDataManager.from(applicationContext).isFeatureSupported(ContentFeature.DRAWER_REDESIGN, applicationContext)
}
