/*
 * Connects a fragment's cross-promo list to a presenter obtained from createDialogPresenter, which
 * receives this delegate as its callbacks. Calls flow both ways: the fragment calls bindBanner,
 * updateItem and showCrossPromo, and the presenter calls back into setAppwallItems, hasItems and
 * showError. Sections go to the AdsView listener, availability comes from the navigator, and
 * showError opens AllAppsPromoActivity.
 */
package ru.pelraro.ui.appwall

import android.content.Intent
import android.support.v4.app.Fragment
import com.my.mail.R
import ru.pelraro.lifecycle.AccessorComponent
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.ui.AllAppsPromoActivity
import ru.pelraro.ui.Navigator
import ru.pelraro.ui.appwall.folderlist.FolderListView
import ru.pelraro.ui.fragments.adapter.Banner
import ru.pelraro.ui.fragments.adapter.FolderEntry
import ru.pelraro.ui.fragments.adapter.FolderItemsAdapter
import ru.pelraro.ui.fragments.mailbox.AdsView
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity

class CrossPromoDelegate(private val fragment: Fragment,
                                   accessorComponent: AccessorComponent,
                                   private val navigator: Navigator,
                                   presenterFactory: PresenterFactory,
                                   errorDelegate: ErrorDelegate,
                                   private val listener: AdsView) : FolderListView.FolderListCallbacks {

    private val analytics = AppwallBannerTracker(fragment.context)
    /**
     * Must stay below analytics, because Kotlin runs property initializers in declaration order
     * and the tracker is passed in here.
     */
    private val presenter = presenterFactory.createDialogPresenter(this, analytics, errorDelegate, accessorComponent, fragment.context)

    override fun setAppwallItems(sections: List<FolderEntry>?) {
        listener.showSections(sections)
    }

    fun bindBanner(sectionsAdapter: FolderItemsAdapter, banner: Banner, position: Int) {
        presenter.bindItem(banner, position)
        // Refreshes the whole adapter after the presenter has handled the banner, rather than only
        // the item at position.
        sectionsAdapter.notifyDataSetChanged()
    }

    fun updateItem(slot: Int, title: String) {
        presenter.updateItem(slot, title)
    }

    override fun hasItems(): Boolean {
        return navigator.isAppwallAvailable()
    }

    /**
     * Passes slot and title as intent extras; the safe call skips the launch when the fragment has
     * no activity.
     */
    override fun showError(slot: Int, title: String) {
        val intent = Intent(fragment.activity, AllAppsPromoActivity::class.java)
        intent.putExtra("extra_slot", slot)
        intent.putExtra("extra_title", title)
        fragment.activity?.startActivity(intent)
    }

    /**
     * Refreshes the presenter only when the settings and resource check passes; otherwise it does
     * nothing.
     */
    fun showCrossPromo() = if (shouldShowCrossPromo()) presenter.refresh() else Unit

    /**
     * Both the user's ads setting and the R.bool.adman_enable resource must be true.
     */
    private fun shouldShowCrossPromo() =
            BaseSettingsActivity.isAdsEnabled(fragment.activity) && fragment.resources.getBoolean(R.bool.adman_enable)
}
