/*
 * Wraps any number of requests in one authorized command. AuthorizedCommandImpl.create gets the
 * mailbox's login and profile and the requests in the order given, and this command runs only that
 * wrapper.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.serverapi.AuthorizedCommandImpl

/**
 * Requests of the mailbox's account to the server, authorized: when the server refuses the account's
 * credentials, the rest are dropped and the account's token with them. The result is the last
 * request's, or the refusal.
 */
class ServerRequestCommand(context: Context, mailboxContext: MailboxContext, vararg commands: BaseMailCommand<*, *>) : MailboxCommand() {

    init {
        // The spread operator passes the requests as separate arguments and keeps their order.
        addCommand(AuthorizedCommandImpl.create(context, MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.getProfile(mailboxContext), *commands))
    }
}
