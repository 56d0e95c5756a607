/*
 * Registers itself with the owner's data manager as an account change listener and sends the
 * current account's login and names at once. A change of the current account and an update of it
 * both go through onAccountUpdated, which reads the first and last names from the account
 * manager's user data. Cancelling unregisters the listener. The manager reference is transient, so
 * an event restored from serialization has nothing to unregister until it is accessed again.
 */
package ru.pelraro.logic.event

import android.accounts.Account
import ru.pelraro.auth.AccountManager2
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.BaseAccessEvent
import ru.pelraro.logic.content.DataManager

/**
 * Tells its owner the login and names of the current account, now and each time the current
 * account changes or is updated, until the event is dropped.
 */
class CurrentAccountObserverEvent(owner: AccountNamesListener) :
        BaseAccessEvent<CurrentAccountObserverEvent.AccountNamesListener, CurrentAccountObserverEvent.AccountNamesListener>(owner),
        DataManager.AccountChangeListener {

    @Transient
    private var dataManager: DataManager? = null

    override fun access(holder: AccessHolder) {
        val manager = getOwnerOrThrow().dataManager
        dataManager = manager
        manager.addListener(this)
        // With no mailbox context or profile, nothing is sent now, and the owner first hears on
        // the next account change.
        manager.mailboxContext?.profile?.let { onAccountUpdated(it) }
    }

    override fun onCurrentAccountChanged(accountProfile: MailboxProfile) = onAccountUpdated(accountProfile)

    override fun onAccountUpdated(accountProfile: MailboxProfile) {
        // A null owner ends the call without reading names or telling anyone.
        val accountManager = owner?.accountManager ?: return
        val account = Account(accountProfile.login, "com.my.mail")
        val firstName = accountManager.getUserData(account, "account_key_first_name")
        val lastName = accountManager.getUserData(account, "account_key_last_name")
        handle { it.onProfileNames(accountProfile.login, firstName, lastName) }
    }

    override fun onCancelled(): Boolean {
        dataManager?.removeListener(this)
        return super.onCancelled()
    }

    override fun getCallHandler(owner: AccountNamesListener) = owner

    interface AccountNamesListener {
        val dataManager: DataManager
        val accountManager: AccountManager2

        fun onProfileNames(login: String, firstName: String?, lastName: String?)
    }
}
