package ru.pelraro.logic.cmd

import ru.pelraro.logic.content.MailboxContext

/**
 * A page of a mail container (a folder id, a thread id or a search) of a mailbox: from offset,
 * at most limit items.
 */
class LoadMailsParams<ID> @JvmOverloads constructor(val mailboxContext: MailboxContext,
                                                    val containerId: ID,
                                                    val offset: Int,
                                                    val limit: Int,
                                                    val isUserInitiated: Boolean = false,
                                                    val hasNewEmails: Boolean = false) {

    /** The login of the mailbox's account. */
    val account: String
        get() = mailboxContext.profile.login
}
