/*
 * Hosts the offline bonus screens in R.id.container and sends analytics about navigation. onCreate
 * picks the first screen from the BonusStorage welcome flag and records how the screen was opened.
 * The welcome button swaps in the list, the list stacks a detail screen, and choosing a promo code
 * opens BonusBarcodeActivity. Fragments are found again by their tag strings, so the tags used
 * when showing them must match the ones in handleBackNavigation. The toolbar Up button first
 * records which screen was visible and then goes back.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MenuItem
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.bonus.BonusStorage
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailapp.R as ViewIds
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.CustomToolbar
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost

class BonusActivity : BaseMailActivity(), BonusListFragment.BonusListListener, BonusScreenFragment.BarcodeClickListener, BonusWelcomeFragment.BonusWelcomeClickListener, ToolbarHost {

    /**
     * Assigned in setupToolbar during onCreate; calling getToolbarPresenter before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbarManager: BaseToolbarPresenter

    companion object IntentFactory {

        private const val FROM_EXTRA = "from_extra"

        /**
         * Stores the lower-cased enum name, for example PROMO_PLATE becomes "promo_plate", which
         * is later sent as the "from" parameter.
         */
        fun createIntent(context: Context, openedFrom: Source): Intent {
            val intent = Intent(context, BonusActivity::class.java)
            intent.putExtra(FROM_EXTRA, openedFrom.name.toLowerCase())
            return intent
        }
    }

    enum class Source {
        SIDEBAR, PROMO_MAIL, PROMO_PLATE
    }

    override fun onSetupDone() {}

    override fun onPromoHidden() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bonus_activity)
        setupToolbar()
        // On recreation the fragment manager restores the current screen, and the opening was already tracked.
        if (savedInstanceState != null) return

        // The first screen is added without a back stack entry, so Back from it leaves the
        // activity.
        val bonusStorage = BonusStorage.from(applicationContext)
        val welcomeShown = bonusStorage.isWelcomeShown()

        if (welcomeShown) {
            showFragment(BonusListFragment(), "BonusListFragment", false)
        } else {
            showFragment(BonusWelcomeFragment(), "BonusWelcomeFragment", false)
        }

        // An intent without the extra is reported as "unknown".
        val from = intent.getStringExtra(FROM_EXTRA) ?: "unknown"
        sendOpenedAnalytics(from, this)
    }

    override fun onSeeDiscountsClicked() {
        // Uses replace, so the welcome screen is removed, and it is kept off the back stack, so
        // Back does not return to it.
        replaceFragment(BonusListFragment(), "BonusListFragment", false)
    }

    override fun showBonusDetails(item: Bonus) {
        // Added on top of the list rather than replacing it, and put on the back stack, so Back
        // pops back to the list.
        showFragment(BonusScreenFragment.newInstance(item), "BonusScreenFragment", true)
    }

    override fun onPromoCodeSelected(code: PromoCode) {
        val intent = BonusBarcodeActivity.createIntent(code, this)
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                // Must run before onBackPressed, because it checks which fragment is visible and
                // the pop changes that.
                handleBackNavigation()
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getToolbarPresenter(): BaseToolbarPresenter = toolbarManager

    private fun setupToolbar() {
        val toolbar = findViewById<CustomToolbar>(ViewIds.id.toolbar)
        toolbar.title = getString(R.string.bonus_offline_toolbar_title)

        // The same toolbar view is looked up three times in this method.
        toolbarManager = ToolbarManager().createToolbar(this, findViewById<CustomToolbar>(ViewIds.id.toolbar))

        setSupportActionBar(findViewById<CustomToolbar>(ViewIds.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(toolbarManager.style.navigationIcon)
    }

    /**
     * The four fade animations cover enter, exit, pop-enter and pop-exit.
     */
    private fun showFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.container, fragment, tag)

        if (addToBackStack) fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
    }

    private fun replaceFragment(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container, fragment, tag)

        if (addToBackStack) fragmentTransaction.addToBackStack(tag)
        fragmentTransaction.commit()
    }

    private fun handleBackNavigation() {
        // Checks are made in the order detail, list, welcome, and the first visible match wins.
        // The detail screen sits above a list that still exists, so it is tested first. If none is
        // visible, nothing is tracked.
        val bonusScreenFragment = supportFragmentManager.findFragmentByTag("BonusScreenFragment") as BonusScreenFragment?
        if (bonusScreenFragment?.isVisible == true) {
            val partner = bonusScreenFragment.bonus.partner.name
            val commonDataManager = CommonDataManager.from(context)
            val account = commonDataManager.mailboxContext.profile.login
            sendBackClickAnalytics(partner, account, applicationContext)
            return
        }
        val bonusListFragment = supportFragmentManager.findFragmentByTag("BonusListFragment")
        if (bonusListFragment?.isVisible == true) {
            sendCrossClickAnalytics("ListWithBonuses", applicationContext)
            return
        }
        val welcomeFragment = supportFragmentManager.findFragmentByTag("BonusWelcomeFragment")
        if (welcomeFragment?.isVisible == true) {
            sendCrossClickAnalytics("WelcomeScreen", applicationContext)
            return
        }
    }

    //----------------------------- Analytics --------------------------------

    @Analytics
    private fun sendOpenedAnalytics(from: String, context: Context) {
        val extraParams = LinkedHashMap<String, String>()
        extraParams["from"] = from
        // Tracking is skipped when the context is AnalyticsAware; every caller here passes
        // applicationContext.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("Bonus_Activity_Opened_Action", extraParams)
        }
    }

    @Analytics
    private fun sendCrossClickAnalytics(location: String, context: Context) {
        val extraParams = LinkedHashMap<String, String>()
        extraParams["location"] = location
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("Bonus_Offline_Cross_Clicked_Action", extraParams)
        }
    }

    @Analytics
    private fun sendBackClickAnalytics(partner: String, account: String, context: Context) {
        // metric stays empty, so the plain event carries no parameters and only the detailed event
        // carries partner and account.
        val metric = LinkedHashMap<String, String>()
        val extraParams = LinkedHashMap<String, String>()
        extraParams["partner"] = partner
        extraParams["account"] = account
        if (context !is AnalyticsAware) {
            val analytics = AnalyticsTracker.from(context)
            analytics.trackEvent("Bonus_Offline_Card_Button_Back_Clicked_Action", metric)
            analytics.trackDetailedEvent("Bonus_Offline_Card_Button_Back_Clicked_Action", extraParams)
        }
    }
}
