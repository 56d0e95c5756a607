/*
 * Pairs the header's calls with the listener it answers through: one account's names, all accounts
 * with the active login, or a move to the main screen.
 */
package ru.pelraro.ui.account

import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.ui.fragments.adapter.AccountItem

/** The accounts of the drawer's header: it loads them and makes the chosen one current. */
interface AccountView {
    fun loadAccounts()

    fun clearActiveLogin()

    fun onMailboxProfileSelected(profile: MailboxProfile)

    interface AccountViewListener {
        fun showAccount(login: String, firstName: String?, lastName: String?)

        fun showAccounts(accounts: List<AccountItem>, activeLogin: String)

        fun openMainScreen()
    }
}
