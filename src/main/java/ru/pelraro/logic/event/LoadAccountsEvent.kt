/*
 * For each of the data manager's mailbox profiles, builds the account from the login under a fixed
 * account type and joins its first and last name user data into a full name. The list and the
 * current login go to the owner in one call, and then the event completes.
 */
package ru.pelraro.logic.event

import android.accounts.Account
import ru.pelraro.auth.Authenticator
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.BaseAccessEvent
import ru.pelraro.logic.content.DataManager
import ru.pelraro.ui.fragments.adapter.AccountItem
import ru.pelraro.utils.NameUtils

/** Loads the app's accounts with their owners' names, and tells which one is current ("" when none). */
class LoadAccountsEvent(owner: AccountsCallback) : BaseAccessEvent<LoadAccountsEvent.AccountsCallback, LoadAccountsEvent.AccountsCallback>(owner) {

    override fun access(holder: AccessHolder) {
        val dataManager = getOwnerOrThrow().dataManager
        val accountManager = Authenticator.getAccountManagerWrapper(getAppContextOrThrow())
        val accounts = dataManager.mailboxProfiles.map {
            val account = Account(it.login, "com.my.mail")
            AccountItem(it, it.login, NameUtils.getFullName(accountManager.getUserData(account, "account_key_first_name"),
                    accountManager.getUserData(account, "account_key_last_name")))
        }
        val activeLogin = dataManager.mailboxContext?.profile?.login ?: ""
        handle { it.onAccountsLoaded(accounts, activeLogin) }
        onEventComplete()
    }

    /**
     * The owner is told of the cancel before the base cancels. The result is true only while an
     * owner is still set, whatever the base returned.
     */
    override fun onCancelled(): Boolean {
        handle { it.onLoadCancelled() }
        super.onCancelled()
        return owner != null
    }

    override fun getCallHandler(owner: AccountsCallback) = owner

    interface AccountsCallback {
        val dataManager: DataManager

        fun onAccountsLoaded(newAccounts: List<AccountItem>, newActiveLogin: String)

        fun onLoadCancelled()
    }
}
