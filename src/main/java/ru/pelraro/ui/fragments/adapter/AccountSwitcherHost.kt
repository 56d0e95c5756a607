/*
 * Both calls may get null, since a placeholder row holds no profile.
 */
package ru.pelraro.ui.fragments.adapter

/** Where the accounts list sends what the user does with an account. */
interface AccountSwitcherHost<T> {
    fun copyLogin(mailboxProfile: T?)

    fun selectAccount(mailboxProfile: T?)
}
