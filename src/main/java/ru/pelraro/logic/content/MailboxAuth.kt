/*
 * Both calls read the context's profile through MailboxContextUtil: one gives its login, the other
 * gives the profile itself as the request credentials.
 */
package ru.pelraro.logic.content

import ru.pelraro.serverapi.ServerCredentials

/** What a mailbox's requests are made with: its account's login and credentials. */
object MailboxAuth {

    @JvmStatic
    fun login(mailboxContext: MailboxContext): String = MailboxContextUtil.getLogin(mailboxContext)

    @JvmStatic
    fun authParams(mailboxContext: MailboxContext): ServerCredentials = MailboxContextUtil.getProfile(mailboxContext)
}
