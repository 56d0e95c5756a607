/*
 * Builds forward requests on top of TornadoSendCommandFactory. buildParams takes the parameters
 * made by the parent and adds the forwarded message's id. createDependentCommand returns a
 * SetForwardFlag command on that message for immediate and scheduled sends, and null when saving a
 * draft.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.TornadoSendCommand.RequestStrategy
import ru.pelraro.data.cmd.server.TornadoSendEditableParams
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.sendmessage.SetForwardFlag
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextHelper
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.network.DataListener

internal class ForwardSendStrategy(
    requestStrategy: RequestStrategy
) : TornadoSendCommandFactory(
    requestStrategy,
    DelayResolver.DEFAULT
) {
    override fun buildParams(
        context: Context,
        mailboxContext: MailboxContext,
        parameters: SendMessageParams
    ): TornadoSendEditableParams {
        val params = super.buildParams(context, mailboxContext, parameters)
        params.setForward(parameters.sendingModeMessageId)
        return params
    }

    override fun createDependentCommand(
        context: Context,
        mailboxContext: MailboxContext,
        params: SendMessageParams
    ): BaseMailCommand<*, *>? {
        // The when has no else branch, so adding a RequestStrategy value will not compile until it
        // is handled here.
        return when (requestStrategy) {
            RequestStrategy.SEND_NEW, RequestStrategy.SEND_LATER -> {
                // The listener is built from the forwarded message's id, not the id of the new
                // message.
                val dataListener = DataListener(params.sendingModeMessageId, MailboxContextHelper.of(mailboxContext))
                SetForwardFlag(context, dataListener)
            }
            RequestStrategy.SAVE_DRAFT -> null
        }
    }
}
