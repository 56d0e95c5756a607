/*
 * Callbacks through which the account search reports its outcome: the accounts found, a
 * cancellation, or an error.
 */
package ru.pelraro.auth

import android.accounts.Account

/** What the search for the accounts of an SDK sign-in tells its presenter. */
interface AuthPresenter {

    /** The accounts the calling app may use; internal when the caller is one of the app's own clients. */
    fun onAccountsLoaded(accs: List<Account>, isInternalOnly: Boolean)

    /** The calling app is not one the app knows. */
    fun onSdkCancelled()

    fun onSdkError()
}
