package ru.pelraro.logic.helpers

import ru.pelraro.logic.content.MailboxContext

/** The helpers of the accounts: hints that the server turns on or off for each account. */
interface HelpersRepository {

    /** Brings the account's helpers from the server again. */
    fun refresh(mailboxContext: MailboxContext)
}
