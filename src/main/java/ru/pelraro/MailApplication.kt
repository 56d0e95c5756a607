/*
 * Builds the app's object graph when the process starts. onCreate creates one Locator, registers
 * each shared service under its class key, then runs two ordered lists of start-up work. Each
 * factory in components() makes an object that create() registers under the factory's own type.
 * The ApplicationSetup steps of steps() then run one by one with the application. All fixed
 * registrations come before either list, so anything a factory or step looks up through the
 * locator is already there; other code reaches the account manager wrapper through this
 * application object.
 */
package ru.pelraro

import android.app.Application
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.auth.AccountManager2
import ru.pelraro.config.ConfigInitializer
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.data.cache.ImageCache
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.data.transport.HttpTransport
import ru.pelraro.data.transport.HttpTransportComposite
import ru.pelraro.filemanager.thumbsource.ThumbnailSource
import ru.pelraro.imageloader.AvatarLoader
import ru.pelraro.imageloader.AvatarLoaderProvider
import ru.pelraro.mailapp.AppComponent
import ru.pelraro.logic.ads.AdsManager
import ru.pelraro.logic.ads.MyTargetAdsManagerImpl
import ru.pelraro.logic.content.ContentConfigUpdater
import ru.pelraro.logic.markdown.MarkdownCompiler
import ru.pelraro.logic.plates.StorageProviderImpl
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl
import ru.pelraro.logic.content.impl.UpdateNotifier
import ru.pelraro.logic.navigation.CookieSanitizeManager
import ru.pelraro.logic.sync.SyncManager
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.logic.prefetch.StateContainer
import ru.pelraro.serverapi.AuthSessionManager
import ru.pelraro.setup.AccountOAuthSetup
import ru.pelraro.setup.AnalyticsSetup
import ru.pelraro.setup.AppStartAnalyticsSetup
import ru.pelraro.setup.ApplicationDataSetup
import ru.pelraro.setup.BonusOfflineSetUp
import ru.pelraro.setup.ApplicationSetup
import ru.pelraro.setup.ConfigSetUp
import ru.pelraro.setup.InstalledPackagesSetup
import ru.pelraro.setup.KarmaSetup
import ru.pelraro.setup.LogicAnalyticsSetup
import ru.pelraro.setup.NoOpSetup
import ru.pelraro.setup.PresenterFactory
import ru.pelraro.setup.SafeUtilsSetup
import ru.pelraro.setup.SetupLogicDataProvider
import ru.pelraro.setup.ShopfullySdkSetup
import ru.pelraro.setup.VariableResolverSetup
import ru.pelraro.ui.fragments.mailbox.MailboxContextHolder
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.logic.appupdates.BaseAppUpdateManager
import ru.pelraro.logic.event.EventFactory
import ru.pelraro.logic.event.EventFactoryImpl
import ru.pelraro.logic.navigation.LinkNavigator
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.promo.PromoSettings
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerPresenterFactory
import ru.pelraro.ui.fragments.mailbox.PresenterFactory as ScreenPresenterFactory
import ru.pelraro.util.ServiceLocator
import ru.pelraro.util.log.Log
import ru.pelraro.util.scheduling.JobScheduler
import ru.pelraro.utils.Locator

/**
 * The application: holds the Locator, the account manager wrapper and the data manager, registers the app-wide
 * components and runs the start-up steps of the setup package.
 */
open class MailApplication : Application() {

    /**
     * These three properties are set only in onCreate; reading any of them before onCreate has run
     * throws, since they are lateinit.
     */
    lateinit var locator: Locator
        private set
    lateinit var accountManagerWrapper: AccountManager2
        private set
    lateinit var dataManager: CommonDataManager
        private set
    /** The app's own pictures, decoded once. */
    val imageCache: ImageCache by lazy { ImageCache(this) }

    override fun onCreate() {
        super.onCreate()
        locator = Locator()
        AppComponent.init(this)
        // The wrapper is created before DatabaseHelper is registered below, and that order works
        // because AccountManager2 looks the helper up only when an account is added.
        accountManagerWrapper = AccountManager2(this)
        val arbiter = ArbiterContext()
        locator.register(ArbiterContext::class.java, arbiter)
        // The one arbiter instance is both registered and passed to the JobScheduler, so the
        // scheduler and every locator lookup hold the same object with its single cache of named
        // executors.
        locator.register(JobScheduler::class.java, JobScheduler(this, arbiter))
        locator.register(ConfigurationRepository::class.java, ConfigurationRepositoryImpl())
        locator.register(ConfigInitializer::class.java, ConfigInitializer(this))
        locator.register(DatabaseHelper::class.java, DatabaseHelper(this))
        locator.register(ServiceLocator::class.java, ServiceLocator())
        locator.register(UpdateNotifier::class.java, UpdateNotifier())
        // The property and the locator entry are the same object, so code using either sees one
        // data manager.
        dataManager = DefaultDataManagerImpl(this)
        locator.register(CommonDataManager::class.java, dataManager)
        locator.register(MailboxContextHolder::class.java, MailboxContextHolder())
        locator.register(EventFactory::class.java, EventFactoryImpl())
        locator.register(PromoSettings::class.java, PromoSettings(this))
        locator.register(BaseAppUpdateManager::class.java, BaseAppUpdateManager())
        locator.register(LinkNavigator::class.java, LinkNavigator())
        locator.register(Navigator::class.java, Navigator(this))
        locator.register(ImageLoaderRepository::class.java, ImageLoaderRepository())
        locator.register(HttpTransport::class.java, HttpTransportComposite())
        locator.register(SyncManager::class.java, SyncManager(this))
        locator.register(StateContainer::class.java, StateContainer())
        locator.register(ContentConfigUpdater::class.java, ContentConfigUpdater(this))
        locator.register(AuthSessionManager::class.java, CookieSanitizeManager(this))
        locator.register(StorageProviderImpl::class.java, StorageProviderImpl(this))
        locator.register(MarkdownCompiler::class.java, MarkdownCompiler(this))
        locator.register(AdsManager::class.java, MyTargetAdsManagerImpl(this))
        // A single AvatarLoader is registered directly and also wrapped by the provider, so both
        // lookups lead to the same loader.
        val avatarLoader = AvatarLoader(this)
        locator.register(AvatarLoader::class.java, avatarLoader)
        locator.register(AvatarLoaderProvider::class.java, AvatarLoaderProvider(avatarLoader))
        locator.register(ThumbnailSource::class.java, ThumbnailSource(this))
        // the screens' presenters, made with the thumbnails' and avatars' loaders above
        locator.register(ScreenPresenterFactory::class.java, FilePickerPresenterFactory(this))

        // Each factory's product is registered under factory.type. These run after every fixed
        // registration above and before the setup steps, so a step can locate what a factory made.
        for (factory in components()) {
            create(factory)
        }
        // listeners of configuration updates first, the configuration itself last
        for (step in steps()) {
            // Steps run synchronously on this thread in list order; a step that throws ends
            // onCreate, and the steps after it never run.
            step.setUp(this)
            LOG.d("Set up " + step.javaClass.simpleName)
        }
        // the account sync of the signed-in accounts, once per start, off the main thread
        val accounts = dataManager.mailboxProfiles
        // The profiles are read here, before the task is queued; the task looks the SyncManager up
        // again from the application when it runs.
        CommandContext.defaultScheduler().execute { SyncManager.from(this).syncAccounts(accounts) }
    }

    /**
     * create() registers each product as soon as its factory returns it, so a factory later in
     * this list can find an earlier one's object.
     */
    private fun components(): List<PresenterFactory<*>> = listOf(
            SafeUtilsSetup(),
            LogicAnalyticsSetup(),
            ShopfullySdkSetup(),
            KarmaSetup(),
            VariableResolverSetup(),
            SetupLogicDataProvider())

    /**
     * A fresh list is returned on each call; onCreate calls this once, so each step object gets
     * one setUp call.
     */
    private fun steps(): List<ApplicationSetup> = listOf(
            AnalyticsSetup(),
            AccountOAuthSetup(),
            InstalledPackagesSetup(),
            AppStartAnalyticsSetup(),
            NoOpSetup(),
            BonusOfflineSetUp(),
            ApplicationDataSetup(),
            ConfigSetUp())

    /**
     * The shared type parameter T makes the product of factory.create and the key factory.type
     * agree in type when they are registered together.
     */
    private fun <T : Any> create(factory: PresenterFactory<T>) {
        val component = factory.create(this)
        locator.register(factory.type, component)
        LOG.d("Registered " + factory.type.simpleName + " from " + factory.javaClass.simpleName)
    }

    companion object {
        /**
         * One logger for the class, used for the start-up trace of registrations and steps.
         */
        private val LOG = Log.getLog(MailApplication::class.java)
    }
}
