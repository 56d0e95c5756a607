/*
 * Pairs the subscription with the label's listener; showLabel has an empty default body, so
 * overriding it is optional.
 */
package ru.pelraro.ui.account.label

/** The label of the current account: it follows the account changes and tells the names shown. */
interface AccountLabelContract {
    fun subscribeToAccountChanges()

    interface AccountLabelListener {
        fun showLabel(login: String, fullName: String?, normalizedName: String?) {
        }
    }
}
