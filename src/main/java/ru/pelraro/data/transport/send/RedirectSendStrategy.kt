/*
 * Creates the command that redirects an existing message. It implements
 * MailSendCommands.CommandFactory directly rather than extending TornadoSendCommandFactory, so it
 * takes no request strategy or delay.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.RedirectSendCommand
import ru.pelraro.data.cmd.server.TornadoSendParams
import ru.pelraro.data.cmd.server.TornadoSendParamsImpl
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.logic.content.impl.MailSendCommands
import ru.pelraro.mailbox.cmd.CommandCallback3
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.logic.cmd.attachments.AttachmentsResult

internal class RedirectSendStrategy : MailSendCommands.CommandFactory {
    override fun createSendCommand(
        context: Context,
        mailboxContext: MailboxContext,
        params: SendMessageParams,
        listener: CommandCallback3<AttachmentsResult>?
    ): MailboxCommand {
        // Only the recipients, the progress listener and the redirected message id are set;
        // subject, body and attachments are not read from params.
        val sendParams: TornadoSendParams = TornadoSendParamsImpl(mailboxContext).apply {
            setTo(params.to)
            setProgressListener(listener)
            setRedirect(params.sendingModeMessageId)
        }
        return RedirectSendCommand(context, mailboxContext, sendParams)
    }
}
