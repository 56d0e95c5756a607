/*
 * Shows a user's cloud storage info by running events on an executor bound to this presenter.
 * loadCloudInfo starts a CurrentAccountObserverEvent, onProfileNames answers with a
 * RefreshMailCloudInfoEvent, and the cloud callbacks switch the view between info, loading and
 * error. showCloudInfo reports the shown case to analytics before it displays the info.
 */
package ru.pelraro.ui.cloud.presenter

import ru.pelraro.auth.AccountManager2
import ru.pelraro.core.EventExecutor
import ru.pelraro.core.EventExecutorFactory
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.logic.content.impl.AppCloudInfoProvider
import ru.pelraro.logic.event.CurrentAccountObserverEvent
import ru.pelraro.ui.fragments.mailbox.RefreshMailCloudInfoEvent

class CloudInfoPresenter2(
    private val view: CloudInfoPresenter.CloudInfoView,
    private val analytics: CloudInfoPresenter.CloudLinkListener,
    private val appCloudInfoProvider: AppCloudInfoProvider,
    eventExecutorFactory: EventExecutorFactory<CloudInfoPresenter2>,
    override val dataManager: DataManager,
    override val accountManager: AccountManager2
) : CurrentAccountObserverEvent.AccountNamesListener, CloudInfoPresenter, RefreshMailCloudInfoEvent.MailCloudView {

    /**
     * Created once per presenter with this as owner; each event lambda below receives that owner.
     */
    private val eventExecutor: EventExecutor<CloudInfoPresenter2> = eventExecutorFactory.create(this)

    override fun loadCloudInfo() {
        eventExecutor.executeByClass(CurrentAccountObserverEvent::class.java) { owner ->
            CurrentAccountObserverEvent(owner)
        }
    }

    override fun showCloudInfo(cloudInfo: UserMailCloudInfo) {
        val viewCaseName: String = appCloudInfoProvider.getViewCaseName(cloudInfo)
        analytics.onAction(viewCaseName, appCloudInfoProvider.currentAppState())
        view.showInfoAnimated(cloudInfo, appCloudInfoProvider.currentAppState())
    }

    override fun onProfileNames(login: String, firstName: String?, lastName: String?) {
        // The login and names are never read, so any names callback triggers a refresh.
        eventExecutor.execute { RefreshMailCloudInfoEvent(it) }
    }

    override fun onCloudInfoReceived(info: UserMailCloudInfo?) {
        // A null result leaves the view as it was.
        if (info != null) {
            view.showInfo(info)
        }
    }

    override fun onCloudUnavailable() {
        // Unavailability shows the loading state, while cancellation shows an error.
        view.showLoading()
    }

    override fun onRequestCancelled() {
        view.showError()
    }
}
