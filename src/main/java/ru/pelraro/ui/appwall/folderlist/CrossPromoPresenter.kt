/*
 * Sits between view callbacks and an ad source, implementing FolderListView by forwarding most
 * calls to the view. A banner click is first recorded through the analytics listener and then
 * handed to the AdsManager. refresh posts a CrossPromoPresenterEvent through accessorComponent,
 * but only when the connection-gated task runs the GOOD quality entry.
 */
package ru.pelraro.ui.appwall.folderlist

import android.content.Context
import com.facebook.network.connectionclass.ConnectionQuality
import ru.pelraro.lifecycle.AccessorComponent
import ru.pelraro.logic.ads.AdsManager
import ru.pelraro.logic.ads.MyTargetAdsManagerImpl
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.ui.fragments.adapter.Banner
import ru.pelraro.ui.fragments.adapter.FolderEntry
import ru.pelraro.ui.fragments.mailbox.CrossPromoPresenterEvent
import ru.pelraro.util.signal_indicator.task.ConnectionGatedTask

class CrossPromoPresenter(private val view: FolderListView.FolderListCallbacks,
                          private val analytics: FolderListView.AppwallBannerListener,
                          override val errorDelegate: ErrorDelegate,
                          private val context: Context,
                          override val accessorComponent: AccessorComponent): FolderListView {

    override fun bindItem(banner: Banner, position: Int) {
        val appwallBanner = banner.appwallBanner
        analytics.onBannerClick(appwallBanner, position, banner.appwallAd)
        // Records analytics before the manager handles the click. getFolderSource looks the
        // manager up from context on every call.
        getFolderSource().handleBannerClick(banner.appwallAd, banner.appwallBanner)
    }

    override fun updateItem(slot: Int, title: String) {
        view.showError(slot, title)
    }

    override fun refresh() {
        // The lambda returns null only because the task is typed as Any?.
        ConnectionGatedTask<Any?>(context)
                .add(ConnectionQuality.GOOD, {
                    accessorComponent.executeEvent(CrossPromoPresenterEvent(this@CrossPromoPresenter))
                    null
                })
                .build()
                .execute()
    }

    override fun getFolderSource(): AdsManager = MyTargetAdsManagerImpl.from(context)

    override fun hasAppwall(): Boolean {
        return view.hasItems()
    }

    override fun setAppwallItems(sections: MutableList<out FolderEntry>) {
        view.setAppwallItems(sections)
    }

    /**
     * Returns this object typed as the interface, and self exposes that same object.
     */
    fun asContract() : FolderListView = this

    override val self: Any
        get() = asContract()

}
