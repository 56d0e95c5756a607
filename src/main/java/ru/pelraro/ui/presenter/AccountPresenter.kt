/*
 * Presenter for the account block: it shows the current login, toggles the unread-messages block,
 * and shows a no-access message. registerEvents starts two events, each built with this presenter
 * as its owner, and the presenter implements both events' listener interfaces.
 */
package ru.pelraro.ui.presenter

import android.view.View
import ru.pelraro.auth.AccountManager2
import ru.pelraro.lifecycle.AccessorComponent
import ru.pelraro.core.EventExecutorFactory
import ru.pelraro.executor.EventOwner
import ru.pelraro.lifecycle.LifecycleController
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.event.CurrentAccountObserverEvent
import ru.pelraro.logic.event.UnreadMessagesAccessEvent
import ru.pelraro.ui.AccountSelectionListener

class AccountPresenter(accountSelectionListener: AccountSelectionListener,
                       private val view: AccountContract.AccountView,
                       dataManager: CommonDataManager,
                       private val eventExecutorFactory: EventExecutorFactory<AccountPresenter>,
                       override val accessibilityErrorDelegate: ErrorDelegate,
                       override val accountManager: AccountManager2) : AccountContract,
        CurrentAccountObserverEvent.AccountNamesListener, UnreadMessagesAccessEvent.UnreadAccessListener,
        EventOwner<AccountPresenter> {

    /**
     * The concrete manager is kept public here and also exposed as the plain DataManager required
     * by the contract.
     */
    val commonDataManager: CommonDataManager = dataManager

    override val dataManager: DataManager
        get() = commonDataManager

    val self: AccountPresenter
        get() = this

    /**
     * The owner reported to the event system is the presenter itself.
     */
    override val owner: Any
        get() = self

    override val logger: AccessorComponent

    init {
        // The logger is a LifecycleController keyed to the class of the selection listener, not of
        // the presenter.
        logger = LifecycleController(accountSelectionListener.javaClass)
    }

    /**
     * INVISIBLE hides the block but keeps its layout space.
     */
    override fun onUnreadAccessChanged(accessible: Boolean) {
        if (accessible) {
            view.setBlockVisibility(View.VISIBLE)
        } else {
            view.setBlockVisibility(View.INVISIBLE)
        }
    }

    override fun onProfileNames(login: String, firstName: String?, lastName: String?) {
        // Only the login is shown; the first and last names are ignored.
        view.showAccount(login)
    }

    override fun showNoAccess() {
        view.showNoAccessMessage()
    }

    override fun registerEvents() {
        // Each event gets its own executor from the factory, and the lambda receives the owner
        // used to build the event.
        eventExecutorFactory.create(this).execute(UnreadMessagesAccessEvent::class.java) { owner -> UnreadMessagesAccessEvent(owner) }
        eventExecutorFactory.create(this).execute(CurrentAccountObserverEvent::class.java) { owner -> CurrentAccountObserverEvent(owner) }
    }
}
