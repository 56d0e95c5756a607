/*
 * Subscribes to current-account events through an event executor owned by this presenter, and
 * passes the profile names it receives on to the label view. It implements AccountNamesListener,
 * and onProfileNames only forwards.
 */
package ru.pelraro.ui.account.label

import ru.pelraro.auth.AccountManager2
import ru.pelraro.core.EventExecutorFactory
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.event.CurrentAccountObserverEvent
import ru.pelraro.logic.event.CurrentAccountObserverEvent.AccountNamesListener
import ru.pelraro.ui.account.label.AccountLabelContract.AccountLabelListener

class AccountLabelPresenter(private val view: AccountLabelListener,
                            eventExecutorFactory: EventExecutorFactory<AccountLabelPresenter>,
                            override val dataManager: DataManager,
                            override val accountManager: AccountManager2) : AccountNamesListener, AccountLabelContract {

    /**
     * Created with this presenter as owner.
     */
    private val eventExecutor = eventExecutorFactory.create(this)

    override fun subscribeToAccountChanges() {
        // The lambda builds a new event for the owner the executor supplies.
        eventExecutor.subscribe(CurrentAccountObserverEvent::class.java, { owner -> CurrentAccountObserverEvent(owner) })
    }

    override fun onProfileNames(login: String, fullName: String?, normalizedName: String?) {
        // fullName and normalizedName may be null and are passed through unchanged.
        view.showLabel(login, fullName, normalizedName)
    }
}
