/*
 * Holds the account-selection state for the header. loadAccounts dispatches a LoadAccountsEvent
 * through an executor bound to this presenter. The event answers through onAccountsLoaded, which
 * records the active login and pushes the list to the view, or through onLoadCancelled, which
 * sends the view to the main screen. activeLogin filters out reselection of the current account.
 */
package ru.pelraro.ui.account

import ru.pelraro.core.EventExecutor
import ru.pelraro.core.EventExecutorFactory
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.event.LoadAccountsEvent
import ru.pelraro.ui.AccountSelectionListener
import ru.pelraro.ui.fragments.adapter.AccountItem

class AccountSelectionPresenter(private val view: AccountView.AccountViewListener,
                                override val dataManager: DataManager,
                                private val accountSelectionListener: AccountSelectionListener,
                                eventExecutorFactory: EventExecutorFactory<AccountSelectionPresenter>) : LoadAccountsEvent.AccountsCallback, AccountView {

    private val eventExecutor: EventExecutor<AccountSelectionPresenter> = eventExecutorFactory.create(this)
    /**
     * Null until accounts load or after clearActiveLogin. While it is null, any selected profile
     * is reported.
     */
    private var activeLogin: String? = null

    override fun loadAccounts() {
        eventExecutor.execute(LoadAccountsEvent::class.java) { LoadAccountsEvent(it) }
    }

    /**
     * Reports a selection only when the login differs from the active one. With activeLogin "a",
     * choosing "a" again does nothing, while choosing "b" sets it and notifies the listener.
     */
    override fun onMailboxProfileSelected(mailboxProfile: MailboxProfile) {
        if (activeLogin != mailboxProfile.login) {
            activeLogin = mailboxProfile.login
            accountSelectionListener.onAccountSelected(mailboxProfile)
        }
    }

    override fun clearActiveLogin() {
        activeLogin = null
    }

    override fun onLoadCancelled() {
        view.openMainScreen()
    }

    /**
     * Stores the new active login before the view updates, so a later tap on that same account is
     * ignored.
     */
    override fun onAccountsLoaded(newAccounts: List<AccountItem>, newActiveLogin: String) {
        this.activeLogin = newActiveLogin
        view.showAccounts(newAccounts, newActiveLogin)
    }
}
