/*
 * A contract between an SDK sign-in screen and its presenter: the view reports the calling package
 * and the picked account, and the presenter drives the view through showProgress, showAccounts or
 * showLogin, ending it with cancel or finishWithResult.
 */
package ru.pelraro.auth

import android.accounts.Account
import android.content.Intent

/** The sign-in of another app with one of the mail app's accounts (the SDK's OAuth). */
interface SdkAuthPresenter {

    /** Finds the accounts that the app of the package may sign in with. */
    fun startAuthorization(incomingClientPackage: String)

    fun onAccountSelected(account: Account)

    /** The view is gone; nothing more is told to it. */
    fun release()

    interface View {
        fun showProgress()

        fun hideProgress()

        /** The accounts to pick from. */
        fun showAccounts(accounts: List<Account>)

        /** The login page, for the account or, with none, empty. */
        fun showLogin(account: Account?)

        fun cancel()

        /** Ends the sign-in with the result for the calling app. */
        fun finishWithResult(resultCode: Int, data: Intent?)
    }
}
