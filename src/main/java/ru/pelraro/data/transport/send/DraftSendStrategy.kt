/*
 * Handles a message that already exists as a draft. The parameters are built by
 * TornadoSendCommandFactory and then tagged with the draft's id through setDraft, whether the
 * draft is being sent, saved or scheduled.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.TornadoSendCommand.RequestStrategy
import ru.pelraro.data.cmd.server.TornadoSendEditableParams
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams

/**
 * The delay is always DelayResolver.DEFAULT.
 */
internal class DraftSendStrategy(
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
        params.setDraft(parameters.sendingModeMessageId)
        return params
    }
}
