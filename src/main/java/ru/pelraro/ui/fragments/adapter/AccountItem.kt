/*
 * As a data class, equality covers the profile, login and full name, which DiffCallback's content
 * check relies on.
 */
package ru.pelraro.ui.fragments.adapter

import ru.pelraro.data.entities.MailboxProfile

/** An account of the accounts list, with the names it shows. */
data class AccountItem(val profile: MailboxProfile?, val login: String, val fullName: String) {
    companion object {
        /** A row that holds no account. */
        fun placeholder() = AccountItem(null, "", "")
    }
}
