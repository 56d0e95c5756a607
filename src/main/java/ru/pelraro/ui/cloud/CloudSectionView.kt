/*
 * Puts a cloud-storage section into the folder list and routes the user to the cloud app or its
 * web page. The constructor creates the presenter. attachSectionHolder builds the adapter and
 * registers it with the FolderItemsListener. Until that call, every presenter callback that
 * touches the section does nothing, because cloudAdapter is still null. When showInfoAnimated
 * runs, it resolves an app deep link. CloudLinkCallback then either executes the resolved action
 * or falls back to launching the cloud package or opening the link through WebLinkStrategy.
 */
package ru.pelraro.ui.cloud

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.logic.navigation.LinkNavigator
import ru.pelraro.logic.navigation.NavigationAction
import ru.pelraro.logic.navigation.NavigationObserver
import ru.pelraro.logic.navigation.executor.ActivityNavigationExecutor
import ru.pelraro.logic.navigation.executor.NavigationExecutor
import ru.pelraro.logic.navigation.strategy.AppLinkStrategy
import ru.pelraro.logic.navigation.strategy.WebLinkStrategy
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.ui.Navigator
import ru.pelraro.ui.cloud.presenter.CloudInfoPresenter
import ru.pelraro.ui.fragments.adapter.CloudSectionAdapter
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryProvider
import ru.pelraro.ui.fragments.mailbox.FolderItemsListener
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.utils.Locator
import ru.pelraro.utils.safeutils.SafePackageManager
import java.lang.ref.WeakReference

class CloudSectionView(val context: Context, private val activity: Activity, private val navigator: Navigator,
                       presenterFactory: PresenterFactory,
                       lifecycle: Lifecycle,
                       accessProcessorState: AccessProcessorState,
                       errorDelegate: ErrorDelegate) : CloudInfoPresenter.CloudLinkListener, CloudInfoPresenter.CloudInfoView {

    private var cloudAdapter: CloudSectionAdapter? = null
    /**
     * The class implements both CloudLinkListener and CloudInfoView, so this instance is passed
     * for the first two arguments; the presenter calls back into it for loading, info, errors and
     * link handling.
     */
    private val presenter = presenterFactory.createCloudPresenter(this, this, lifecycle, accessProcessorState, errorDelegate,
            context)

    /**
     * Stays null until attachSectionHolder runs, so showInfo and showLoading cannot refresh the
     * list before then.
     */
    private var sectionHolder: FolderItemsListener? = null

    fun attachSectionHolder(sectionHolder: FolderItemsListener) {
        this.sectionHolder = sectionHolder
        val sectionItem = OptionItemInfoFactoryProvider.from(context)
                .createCloudItem(Runnable {
                    cloudAdapter?.cloudInfo?.let { presenter.showCloudInfo(it) }
                })
        cloudAdapter = CloudSectionAdapter(context, sectionItem)
        // The adapter was assigned on the previous line, so this always registers it with the
        // holder passed in.
        cloudAdapter?.let { sectionHolder.addSection(it) }
    }

    fun setSectionVisible(visible: Boolean) {
        cloudAdapter?.setVisible(visible)
        // The progress indicator is hidden whether the section is being shown or hidden.
        cloudAdapter?.setProgressVisibility(View.GONE)
    }

    override fun showInfo(cloudInfo: UserMailCloudInfo) {
        cloudAdapter?.setCloudInfo(cloudInfo)
        // The info is stored first so the holder's refresh draws the new values.
        cloudAdapter?.let { sectionHolder?.updateSection(it) }
    }

    override fun showLoading() {
        // Asks the holder to redraw the section without changing its stored info.
        cloudAdapter?.let { sectionHolder?.invalidateSection(it) }
    }

    override fun showError() {
        navigator.showCloudError()
    }

    override fun showInfoAnimated(cloudInfo: UserMailCloudInfo, installed: Boolean) {
        // The login is appended directly to the deep-link prefix resource, with no separator
        // added.
        val link = context.getString(R.string.app_mail_cloud_home_deeplink) + cloudInfo.login
        val executor = ActivityNavigationExecutor(activity)
        // Both this path and openInNavigator put the login under "account_login" so the opened
        // screen knows which account it is for.
        executor.extras.putString("account_login", cloudInfo.login)
        // Only AppLinkStrategy is tried here, and the outcome is delivered on the main thread to
        // CloudLinkCallback, which decides the fallback.
        Locator.from(context)
                .locate(LinkNavigator::class.java)
                .resolve(link, listOf(AppLinkStrategy(context)))
                .observe(CommandContext.mainThread(), CloudLinkCallback(executor, cloudInfo.login, link, installed, this))
    }

    @Analytics
    override fun onAction(viewCase: String, installed: Boolean) {
        // installed is sent as the string "true" or "false".
        val params = mutableMapOf(
                "viewCase" to viewCase,
                "installed" to installed.toString()
        )
        // The event is tracked here only when the context is not AnalyticsAware.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context)
                    .trackEvent("CloudFixButton_Action", params)
        }
    }

    fun loadCloudInfo() {
        // Asks the presenter to load the cloud info again.
        presenter.loadCloudInfo()
    }

    // Opens the cloud app, or the link itself when the app's launch intent cannot be resolved
    private fun launchCloudApp(login: String, link: String) {
        // setFlags replaces any flags the launch intent already had with FLAG_ACTIVITY_NEW_TASK.
        val intent = (SafePackageManager.from(context).getLaunchIntentForPackage(context.getString(R.string.cloud_package_name))
                .orElse(null).get() as Intent).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When no activity resolves for the launch intent, the link is opened through the web
        // strategy instead of starting the app.
        if ((SafePackageManager.from(context).resolveActivity(intent)
                .orElse(null).get() as ComponentName?) == null) {
            openInNavigator(login, link)
        } else {
            context.startActivity(intent)
        }
    }

    private fun openInNavigator(login: String, link: String) {
        // Uses WebLinkStrategy for the same link, and a plain NavigationObserver executes whatever
        // action it resolves.
        val strategy = WebLinkStrategy(context)
        val executor = ActivityNavigationExecutor(activity)
        executor.extras.putString("account_login", login)
        Locator.from(context)
                .locate(LinkNavigator::class.java)
                .resolve(link, listOf(strategy))
                .observe(CommandContext.mainThread(), NavigationObserver(executor))
    }

    class CloudLinkCallback(private val executor: NavigationExecutor<*>,
                            private val login: String,
                            private val link: String,
                            private val installed: Boolean,
                            cloudSectionView: CloudSectionView) : Command2.CommandCallback<NavigationAction> {
        /**
         * A weak reference keeps a pending resolution from holding the view alive; if the view is
         * collected, the fallback is skipped.
         */
        private val sectionRef = WeakReference(cloudSectionView)

        override fun onDone(result: NavigationAction?) {
            deliverResult(result)
        }

        /**
         * Cancellation and errors produce neither navigation nor a fallback.
         */
        override fun onCancelled() {
        }

        override fun onError(e: Exception) {
        }

        fun deliverResult(result: NavigationAction?) {
            if (result != null) {
                // The executor already carries the account_login extra set in showInfoAnimated.
                result.execute(executor)
            } else {
                sectionRef
                        .get()
                        ?.apply {
                            // With no resolved action, installed picks the fallback: try launching
                            // the cloud package, otherwise go straight to the web link.
                            if (installed) {
                                launchCloudApp(login, link)
                            } else {
                                openInNavigator(login, link)
                            }
                        }
            }
        }

    }


}
