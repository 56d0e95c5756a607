/*
 * Drives the taxi plate inside a mail message, deciding whether to show it and which taxi or
 * market app to open. The presenter reads plate configs once at construction and reads the current
 * message through the content provider on each access. When the plate is shown and the message
 * locale is served by some config, it runs an address-load event through the accessor component;
 * that callback stores the TaxiResult and binds the call button. checkStillInstalled runs the same
 * load with a different callback, which opens an installed app or a market link and tracks the
 * click. Both loads send a map of configured packages.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import android.support.annotation.VisibleForTesting
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.MetaTaxi
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.plates.taxi.AppAccessibility
import ru.pelraro.logic.plates.taxi.TaxiResult
import ru.pelraro.lifecycle.AccessorComponent
import ru.pelraro.ui.fragments.mailbox.MailMessageContentProvider
import ru.pelraro.ui.fragments.mailbox.MailboxPlate
import ru.pelraro.ui.fragments.mailbox.PresenterAccessEvent
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "TaxiPresenterImpl")
class TaxiPresenterImpl(private val dataManager: CommonDataManager,
                        private val view: TaxiPlateView.TaxiView,
                        private val configurationRepository: ConfigurationRepository,
                        private val accessorComponent: AccessorComponent,
                        private val errorDelegate: ErrorDelegate,
                        private val contentProvider: MailMessageContentProvider,
                        private val analytics: TaxiAnalytics) : MailboxPlate, TaxiPlateView {

    /**
     * Both getters re-read the current message on every access and throw when no message content
     * is set.
     */
    private val msgId: String
        get() = contentProvider.mailMessageContent!!.id
    private val metaTaxi: MetaTaxi
        get() = contentProvider.mailMessageContent!!.taxiMeta

    /**
     * Read once at construction, unlike isTaxiEnabled, which consults the configuration on every
     * call.
     */
    private val taxiConfigs: List<Configuration.TaxiPlateConfig>

    /**
     * Set only by the address-load callback, and null until that load returns.
     */
    private var result: TaxiResult? = null

    init {
        taxiConfigs = configurationRepository.configuration.getTaxiPlateConfigs()
    }

    /**
     * False when there is no message or it has no taxi metadata; otherwise the configuration flag
     * decides.
     */
    override fun isTaxiEnabled() = contentProvider.mailMessageContent?.getTaxiMeta()?.let {
        configurationRepository.configuration.isTaxiPlateEnabled()
    } ?: false

    override fun onPlateOpened() {
        view.openMapRoute(metaTaxi)
    }

    override fun checkStillInstalled() {
        // Repeats the address load, but its callback acts on the answer instead of storing it.
        accessorComponent.runEvent(CheckStillInstalledEvent(this, msgId, metaTaxi, buildPackageMap()))
    }

    @VisibleForTesting
    protected fun onResultSet(result: TaxiResult) {
        this.result = result
        updateView()
    }

    @VisibleForTesting
    protected fun handleResult(result: TaxiResult) {
        // An installed app is preferred over a market link, and each is limited to packages whose
        // config lists the message locale. The matching click is tracked before the view opens.
        // Nothing happens when neither is found.
        val installedTargetApp = findInstalledPackage(result)
        if (installedTargetApp != null) {
            analytics.trackTaxiClick(dataManager.applicationContext)
            view.openTaxiApp(target = this.result!!.to!!,
                    metaTaxi = metaTaxi,
                    plateConfig = findPlateConfig(installedTargetApp))
        } else {
            findMarketPackage(result)?.let {
                analytics.trackMarketClick(dataManager.applicationContext)
                view.openMarketOrApp(target = this.result!!.to!!,
                        metaTaxi = metaTaxi,
                        plateConfig = findPlateConfig(it))
            }
        }
    }

    private fun updateView() {
        // Binds the call button only when the stored result has a target and some installed or
        // market package serves the locale. It never unbinds the button.
        result
                ?.let { if (it.hasTarget()) it else null }
                ?.let { findInstalledPackage(it) ?: findMarketPackage(it) }
                ?.let { view.bindCallButton() }
    }

    override fun onPlateShown() {
        view.showTaxiPlate(metaTaxi.readableAddress)
        // When no config lists the message locale, no addresses are loaded, and result stays null,
        // so the button is never bound.
        if (hasTaxiLocale())
            loadAddresses()
    }

    private fun hasTaxiLocale(): Boolean {
        return taxiConfigs
                .any({ it.locales.contains(metaTaxi.locale) })
    }

    private fun findPlateConfig(packageName: String): Configuration.TaxiPlateConfig {
        // Throws NoSuchElementException when no config has this package, so every package reported
        // in a result must be configured.
        return taxiConfigs.first { it.packageName == packageName }
    }

    private fun loadAddresses() {
        accessorComponent.runEvent(LoadTaxiAddressesEvent(this, msgId, metaTaxi, buildPackageMap()))
    }

    /**
     * Maps each configured package to whether it has a non-empty order template. A repeated
     * package keeps its first position but takes the later config's value.
     */
    private fun buildPackageMap(): LinkedHashMap<String, Boolean> =
            linkedMapOf<String, Boolean>().apply {
                taxiConfigs.forEach { taxi ->
                    put(taxi.packageName, !taxi.templateUrlOrderTaxi.isEmpty())
                }
            }


    override fun getErrorDelegate() = errorDelegate

    override fun getAccessorComponent(): AccessorComponent = accessorComponent

    private fun findInstalledPackage(result: TaxiResult): String? {
        // Map.filter keeps the result map's iteration order, so the first installed package that
        // serves the locale wins. findMarketPackage below does the same for market entries.
        return result
                .appsAccessibility
                .filter { it.value == AppAccessibility.APP_INSTALLED }
                .keys
                .firstOrNull { findPlateConfig(it).locales.contains(metaTaxi.locale) }
    }

    private fun findMarketPackage(result: TaxiResult): String? {
        return result
                .appsAccessibility
                .filter { it.value == AppAccessibility.GO_TO_MARKET }
                .keys
                .firstOrNull { findPlateConfig(it).locales.contains(metaTaxi.locale) }
    }

    /**
     * Both events call the same data-manager loader with the same arguments, passing the event
     * itself as the callback target. They differ only in the handler that getCallHandler returns.
     */
    internal class CheckStillInstalledEvent(presenter: TaxiPresenterImpl,
                                            private val msgId: String,
                                            private val mMetaTaxi: MetaTaxi,
                                            private val mPackageNames: LinkedHashMap<String, Boolean>) :
            PresenterAccessEvent<TaxiPresenterImpl, DataManager.MetaCallback>(presenter) {
        @Throws(AccessibilityException::class)
        override fun access(holder: AccessHolder) {
            getOwnerOrThrow().dataManager.loadTaxiAddresses(mPackageNames, msgId, mMetaTaxi, this)
        }

        override fun getCallHandler(owner: TaxiPresenterImpl): DataManager.MetaCallback =
                CheckStillInstalledCallback(owner)

        internal class CheckStillInstalledCallback(private val owner: TaxiPresenterImpl) :
                DataManager.MetaCallback {

            // Routes the result to handleResult without storing it in the presenter.
            override fun onResult(it: TaxiResult) {
                owner.handleResult(it)
            }
        }
    }

    internal class LoadTaxiAddressesEvent(presenter: TaxiPresenterImpl,
                                          private val msgId: String,
                                          private val mMetaTaxi: MetaTaxi,
                                          private val mPackageNames: LinkedHashMap<String, Boolean>) :
            PresenterAccessEvent<TaxiPresenterImpl, DataManager.MetaCallback>(presenter) {
        @Throws(AccessibilityException::class)
        override fun access(holder: AccessHolder) {
            getOwnerOrThrow().dataManager.loadTaxiAddresses(mPackageNames, msgId, mMetaTaxi, this)
        }

        override fun getCallHandler(owner: TaxiPresenterImpl): DataManager.MetaCallback {
            return LoadTaxiAddressesCallback(owner)
        }

        internal class LoadTaxiAddressesCallback(private val owner: TaxiPresenterImpl) : DataManager.MetaCallback {
            override fun onResult(it: TaxiResult) {
                // Stores the result and refreshes the call button.
                owner.onResultSet(it)
            }
        }
    }
}
