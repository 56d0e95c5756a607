/*
 * Queues the local read first, then the sync command wrapped in ServerRequestCommand with the
 * mailbox context. No child result is handled here, so the base command decides what comes of
 * them.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.server.ServerRequestCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.MailboxCommand

/**
 * A page of a mail list: the stored page is read, then the page is brought from the server by the
 * account's authorized sync command, whose result is the command's.
 */
class LocalLoadCommand(context: Context,
                       mailboxContext: MailboxContext,
                       localCommand: BaseMailCommand<*, *>,
                       syncCommand: BaseMailCommand<*, *>) : MailboxCommand() {

    init {
        addCommand(localCommand)
        addCommand(ServerRequestCommand(context, mailboxContext, syncCommand))
    }
}
