/*
 * Drives a bonus entry in the sidebar by wrapping a BonusPresenter2, which the factory creates
 * with this object as both its load listener and its view. bind must run first: it stores the
 * section holder, creates the sidebar item and adds it to the section, and wires up the promo
 * view. Until bind runs, every callback reaches null fields through safe calls and does nothing.
 * The callbacks from BonusPresenter2 toggle the item's highlight, show or hide the promo, remove
 * the item on error, open BonusActivity in showLoading and ask the host to scroll in showRetry.
 * Analytics events are sent only when the context is not AnalyticsAware.
 */
package ru.pelraro.ui.bonus

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.view.View
import com.my.mail.R
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.bonus.BonusStorage
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.ui.bonus.presenter.BonusPresenter2
import ru.pelraro.ui.fragments.adapter.BonusOfflineSidebarItem
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryProvider
import ru.pelraro.ui.fragments.mailbox.FolderItemsListener
import ru.pelraro.ui.fragments.mailbox.PresenterFactory

class BonusPresenter(val context: Context,
                     private val activity: Activity,
                     private val sectionScroller: BonusListener,
                     presenterFactory: PresenterFactory,
                     lifecycle: Lifecycle,
                     accessProcessorState: AccessProcessorState,
                     errorDelegate: ErrorDelegate) : BonusPresenter2.BonusLoadListener, BonusPresenter2.BonusView {

    /**
     * Passing this twice makes BonusPresenter2 report both its load events and its view updates
     * back to this class.
     */
    private val presenter: BonusPresenter2 = presenterFactory.createBonusListPresenter(this,
            this,
            lifecycle,
            accessProcessorState,
            errorDelegate,
            context)
    private var promoView: View? = null
    private var sectionHolder: FolderItemsListener? = null
    private var adapter: BonusOfflineSidebarItem? = null
    /**
     * Stops showEmpty from starting a second shrink animation while one is still running. Only the
     * end callback clears it.
     */
    private var animating: Boolean = false

    /**
     * onAttached only stops the inner presenter, so loading starts again only when the sidebar
     * item is clicked.
     */
    fun onAttached() {
        presenter.stop()
    }

    fun bind(parentView: View, sectionHolder: FolderItemsListener) {
        this.sectionHolder = sectionHolder
        val optionBonusItemInfo = OptionItemInfoFactoryProvider.from(context)
                .createBonusItemInfo(Runnable {
                    trackSidebarClick(adapter?.isHighlighted() ?: false)
                    presenter.start()
                })

        adapter = BonusOfflineSidebarItem(context, optionBonusItemInfo).also {
            sectionHolder.addItem(it)
        }
        // If the layout has no promo_view, promoView stays null and every promo-related call
        // becomes a no-op.
        promoView = parentView.findViewById<View>(R.id.promo_view)?.also {
            it.setOnClickListener { presenter.reload() }
        }
    }

    fun onPromoVisible() {
        // isShown also requires every ancestor to be visible, so a promo inside a hidden parent is
        // not counted as viewed.
        promoView?.apply { if (isShown) trackNewView() }
    }

    fun dismissPromo() {
        showEmpty()
    }

    /**
     * Here the loading callback opens BonusActivity with SIDEBAR as its source and does not show a
     * progress indicator.
     */
    override fun showLoading() {
        activity.startActivity(
                BonusActivity.createIntent(context,
                        BonusActivity.Source.SIDEBAR)
        )
    }

    override fun hideLoading() {
        adapter?.setHighlighted(false)
    }

    /**
     * The promo is only ever made visible here. A false isPromoVisible leaves its current
     * visibility as it is.
     */
    override fun showBonuses(featurePromoInfo: BonusStorage.BonusList) {
        if (featurePromoInfo.isPromoVisible) {
            promoView?.visibility = View.VISIBLE
        }
        adapter?.setHighlighted(featurePromoInfo.isHighlighted)
        adapter?.apply {
            // updateItem is called after the highlight changes so that the section redraws the
            // item with the new state.
            sectionHolder?.updateItem(this)
        }
    }

    /**
     * Removes the item from the section but keeps the adapter reference, so later calls still
     * reach the same object.
     */
    override fun showError() {
        promoView?.visibility = View.GONE
        adapter?.apply {
            sectionHolder?.removeItem(this)
        }
    }

    /**
     * Shrinks a visible promo to zero scale over 200 ms and then sets it to GONE. A promo that is
     * not shown is left unchanged.
     */
    override fun showEmpty() {
        promoView?.apply {
            if (!animating && isShown) {
                animating = true
                animate()
                        .scaleX(0f)
                        .scaleY(0f)
                        .setDuration(200)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                animating = false
                                promoView?.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationStart(animation: Animator) {}

                        })
                        .start()
            }
        }
    }

    override fun showRetry() {
        sectionScroller.scrollToFolders()
    }

    @Analytics
    fun trackSidebarClick(highlighted: Boolean) {
        // Sends highlighted as the text "true" or "false".
        val params = LinkedHashMap<String, String>()
        params["highlighted"] = highlighted.toString()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context)
                    .trackEvent("Bonus_Offline_Sidebar_Click_Action", params)
        }
    }

    @Analytics
    fun trackNewView() {
        val params = LinkedHashMap<String, String>()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context)
                    .trackEvent("Bonus_Offline_Sidebar_New_View", params)
        }
    }

    /**
     * This callback only records an analytics event and does not load anything.
     */
    @Analytics
    override fun onLoadMore() {
        val params = LinkedHashMap<String, String>()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context)
                    .trackEvent("Bonus_Offline_Sidebar_New_Clicked_Action", params)
        }
    }

    interface BonusListener {
        fun scrollToFolders()
    }
}
