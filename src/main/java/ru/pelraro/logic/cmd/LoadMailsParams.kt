package ru.pelraro.logic.cmd

import ru.pelraro.logic.content.MailboxContext

/**
 * A page of a mail container (a folder id, a thread id or a search) of a mailbox to load: from
 * offset, at most limit items; whether the user asked for it and whether the container's meta
 * thread has new letters.
 */
class LoadMailsParams<ID> @JvmOverloads constructor(val mailboxContext: MailboxContext,
                                                    val containerId: ID,
                                                    val offset: Int,
                                                    val limit: Int,
                                                    val isUserInitiated: Boolean = false,
                                                    val hasNewEmails: Boolean = false) {
    val account: String
        get() = mailboxContext.profile.login
}
