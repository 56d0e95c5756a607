/*
 * Builds reply requests on top of TornadoSendCommandFactory. buildParams adds the answered
 * message's id to the parent's parameters. createDependentCommand returns SetReplyFlag on that
 * message for immediate and scheduled sends, and null when saving a draft.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.TornadoSendCommand.RequestStrategy
import ru.pelraro.data.cmd.server.TornadoSendEditableParams
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.sendmessage.SetReplyFlag
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextHelper
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.network.DataListener

/**
 * Unlike the forward and draft strategies, this one takes its delay from the caller;
 * SendCommandFactory passes SMART_REPLY_CHOICE for the two choice types.
 */
internal class ReplySendStrategy(
    requestStrategy: RequestStrategy,
    mDelay: DelayResolver
) : TornadoSendCommandFactory(requestStrategy, mDelay) {

    override fun buildParams(
        context: Context,
        mailboxContext: MailboxContext,
        parameters: SendMessageParams
    ): TornadoSendEditableParams {
        val params = super.buildParams(context, mailboxContext, parameters)
        params.setReply(parameters.sendingModeMessageId)
        return params
    }

    override fun createDependentCommand(
        context: Context,
        mailboxContext: MailboxContext,
        params: SendMessageParams
    ): BaseMailCommand<*, *>? {
        // There is no else branch, so a new RequestStrategy value must be handled here before the
        // code compiles.
        return when (requestStrategy) {
            RequestStrategy.SEND_NEW, RequestStrategy.SEND_LATER -> {
                val dataListener = DataListener(params.sendingModeMessageId, MailboxContextHelper.of(mailboxContext))
                SetReplyFlag(context, dataListener)
            }
            RequestStrategy.SAVE_DRAFT -> null
        }
    }
}
