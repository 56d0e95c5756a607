/*
 * Adds account menu entries (settings, online bonus, calendar, subscription management, restore
 * access, fines) to a FolderSectionListAdapter. It keeps their visibility in line with the active
 * mailbox's feature flags. Each add method builds an item through OptionItemInfoFactoryProvider,
 * wraps it in a section adapter, stores that section in a field, appends it, and at once applies
 * the current feature state. onMailboxChanged re-checks every stored section and skips those not
 * yet added. Four of the click handlers go through startNavigation, which attaches the active
 * login and observes the navigation result on the main thread.
 */
package ru.pelraro.ui.options

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Adapter
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.navigation.NavigationObserver
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.NavigationTarget
import ru.pelraro.mailbox.cmd.CommandContext as Schedulers
import ru.pelraro.ui.fragments.adapter.AdapterItemWrapper
import ru.pelraro.ui.fragments.adapter.AdapterSection
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryProvider
import ru.pelraro.ui.fragments.adapter.OptionsSectionAdapter
import ru.pelraro.ui.fragments.adapter.SingleOptionSectionAdapter
import ru.pelraro.ui.fragments.mailbox.FolderItemsListener
import ru.pelraro.utils.Locator

/**
 * sectionHolder does the actual showing and hiding of sections whenever a feature flag is
 * evaluated.
 */
class AccountOptionsView(
    context: Context,
    activity: Activity,
    dataManager: DataManager,
    private val sectionHolder: FolderItemsListener
) : OptionsView(context, activity, dataManager) {
    /**
     * Holds the URLs that the click handlers navigate to; the Configuration object is obtained
     * once, when the view is built.
     */
    private val configuration: Configuration = ConfigurationRepository.from(context).configuration

    /**
     * Each section field stays null until its add method runs, and updateItemVisibility ignores
     * null, so onMailboxChanged may run before any section exists.
     */
    private var calendarItem: AdapterSection? = null
    private var onlineBonusItem: AdapterSection? = null
    private var cleanMasterItem: AdapterSection? = null
    private var finesItem: AdapterSection? = null
    private var restoreAccessItem: AdapterSection? = null


    /**
     * Base handling runs first, then every feature flag is applied again so sections appear or
     * disappear for the newly active mailbox.
     */
    override fun onMailboxChanged(mailboxContext: MailboxContext) {
        super.onMailboxChanged(mailboxContext)
        updateItemVisibility(cleanMasterItem, MailFeature.MANAGE_SUBSCRIPTIONS)
        updateItemVisibility(onlineBonusItem, MailFeature.ONLINE_BONUS)
        updateItemVisibility(calendarItem, MailFeature.CALENDAR)
        updateItemVisibility(restoreAccessItem, MailFeature.RESTORE_ACCESS)
        updateItemVisibility(finesItem, MailFeature.FINES)
    }

    /**
     * The settings entry is neither stored nor tied to a feature, so onMailboxChanged never hides
     * it.
     */
    override fun bindSettingsButton(header: View, optionsAdapter: FolderSectionListAdapter) {
        val sectionItem = OptionItemInfoFactoryProvider.from(context).settingsInfo {
            openSettings()
        }
        optionsAdapter.addItem(AdapterItemWrapper.Item(SingleOptionSectionAdapter(context, sectionItem) as Adapter))
    }

    fun addOnlineBonus(optionAdapter: FolderSectionListAdapter) {
        val sectionItem = OptionItemInfoFactoryProvider.from(context).onlineBonusInfo {
            trackOnlineBonusClick(context)
            startNavigation(configuration.onlineBonusUrl)
        }
        // The section is kept in a field so that later mailbox changes can toggle it.
        onlineBonusItem = OptionsSectionAdapter(context, listOf(sectionItem)) as AdapterSection
        optionAdapter.addItem(AdapterItemWrapper.Item(onlineBonusItem as Adapter))
        // Visibility is applied right after adding, so a section whose feature is off is hidden
        // from the start.
        updateItemVisibility(onlineBonusItem, MailFeature.ONLINE_BONUS)
    }

    @Analytics
    fun trackOnlineBonusClick(context: Context) {
        val params = LinkedHashMap<String, String>()
        // The event is sent only when the context does not implement AnalyticsAware, and it
        // carries an empty parameter map.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("OnlineBonus_Click_Action", params)
        }
    }

    fun addCalendar(optionAdapter: FolderSectionListAdapter) {
        val sectionItem = OptionItemInfoFactoryProvider.from(context).calendarInfo {
            trackCalendarClick(context)
            startNavigation(configuration.calendarUrl)
        }
        calendarItem = OptionsSectionAdapter(context, listOf(sectionItem)) as AdapterSection
        optionAdapter.addItem(AdapterItemWrapper.Item(calendarItem as Adapter))
        updateItemVisibility(calendarItem, MailFeature.CALENDAR)
    }

    @Analytics
    fun trackCalendarClick(context: Context) {
        val params = LinkedHashMap<String, String>()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("Calendar_Click_Action", params)
        }
    }

    fun addCleanMaster(optionAdapter: FolderSectionListAdapter) {
        val sectionItem = OptionItemInfoFactoryProvider.from(context).cleanMasterInfo {
            // Unlike online bonus and calendar, a tap here records no analytics event before
            // navigating.
            startNavigation(configuration.cleanMasterUrl)
        }
        cleanMasterItem = OptionsSectionAdapter(context, listOf(sectionItem)) as AdapterSection
        optionAdapter.addItem(AdapterItemWrapper.Item(cleanMasterItem as Adapter))
        updateItemVisibility(cleanMasterItem, MailFeature.MANAGE_SUBSCRIPTIONS)
    }

    fun addRestoreAccess(optionAdapter: FolderSectionListAdapter) {
        val sectionItem = OptionItemInfoFactoryProvider.from(context).restoreAccessInfo {
            // activeLogin is forced non-null, so a tap with no active login throws.
            restoreByCode(dataManager.activeLogin!!)
        }
        // Uses a single-option adapter rather than the list-based one used by the other optional
        // sections.
        restoreAccessItem = SingleOptionSectionAdapter(context, sectionItem) as AdapterSection
        optionAdapter.addItem(AdapterItemWrapper.Item(restoreAccessItem as Adapter))
        updateItemVisibility(restoreAccessItem, MailFeature.RESTORE_ACCESS)
    }

    fun addFines(optionAdapter: FolderSectionListAdapter) {
        val sectionItem = OptionItemInfoFactoryProvider.from(context).fineInfo {
            // The fines URL comes from a string resource, not from the configuration.
            val url = context.getString(R.string.add_documents_url)
            startNavigation(url)
        }
        finesItem = OptionsSectionAdapter(context, listOf(sectionItem)) as AdapterSection
        optionAdapter.addItem(AdapterItemWrapper.Item(finesItem as Adapter))
        updateItemVisibility(finesItem, MailFeature.FINES)
    }

    /**
     * Puts the active login into the target's arguments under "account_login", asks the Navigator
     * found through Locator to resolve the URL, and delivers the result to a NavigationObserver on
     * the main thread. It throws if no login is active.
     */
    private fun startNavigation(url: String) {
        val navigationTarget = NavigationTarget(activity)
        navigationTarget.arguments.putString("account_login", dataManager.activeLogin!!)
        Locator.from(context).locate(Navigator::class.java)
            .navigate(url)
            .observe(Schedulers.mainThread(), NavigationObserver(navigationTarget))
    }

    /**
     * A null section is a no-op; otherwise the feature is checked against this context and the
     * section is shown when the feature is enabled and hidden when it is not.
     */
    private fun updateItemVisibility(item: AdapterSection?, feature: MailFeature<Context>) {
        item?.let {
            if (dataManager.features.isEnabled(feature, context)) {
                sectionHolder.showSection(item)
            } else {
                sectionHolder.hideSection(item)
            }
        }
    }
}
