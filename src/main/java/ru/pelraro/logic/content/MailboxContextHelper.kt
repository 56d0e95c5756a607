/*
 * Holds a mailbox context; login reads the profile's login afresh on every get, so it follows any
 * change to the profile.
 */
package ru.pelraro.logic.content

/** A mailbox context as work that outlives its screen keeps it: its account. */
class MailboxContextHelper private constructor(val mailboxContext: MailboxContext) {

    val login: String
        get() = MailboxContextUtil.getLogin(mailboxContext)

    companion object {
        @JvmStatic
        fun of(mailboxContext: MailboxContext) = MailboxContextHelper(mailboxContext)
    }
}
