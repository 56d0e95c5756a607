/*
 * Builds the command that sends a mail message. The caller's message fields are copied into a
 * fresh editable Tornado send-parameter object, the progress callback is attached, and a quoted
 * block is added when it can be built. The result is wrapped, with the request strategy, delay
 * resolver and an optional dependent command, in a TornadoSendCommand. Subclasses can override
 * buildParams to change how parameters are filled and createDependentCommand to supply the extra
 * command, which is null here.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import com.facebook.network.connectionclass.ConnectionQuality
import ru.pelraro.data.cmd.server.TornadoSendCommand
import ru.pelraro.data.cmd.server.TornadoSendEditableParams
import ru.pelraro.data.cmd.server.TornadoSendParams
import ru.pelraro.data.cmd.server.TornadoSendParamsImpl
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.attachments.AttachProgress
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.logic.content.impl.MailSendCommands
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandCallback3
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.connection_class.ConnectionType
import ru.pelraro.util.signal_indicator.task.ConnectionGatedTask

open class TornadoSendCommandFactory(val requestStrategy: TornadoSendCommand.RequestStrategy,
                                     private val delay: DelayResolver) : MailSendCommands.CommandFactory {
    override fun createSendCommand(context: Context, mailboxContext: MailboxContext, params: SendMessageParams,
                               callback: CommandCallback3<AttachProgress>?): MailboxCommand {
        // The callback, possibly null, is set on whatever object buildParams returns, so overrides
        // of buildParams get it too.
        val sendParams = buildParams(context, mailboxContext, params).apply {
            this.setProgressListener(callback)
        }
        // Null unless a subclass overrides the hook; the value is passed to TornadoSendCommand
        // unchanged.
        val dependentCommand = createDependentCommand(context, mailboxContext, params)
        return TornadoSendCommand(context, mailboxContext, sendParams, requestStrategy, delay, dependentCommand)
    }

    protected open fun buildParams(context: Context, mailboxContext: MailboxContext,
                                   parameters: SendMessageParams): TornadoSendEditableParams {
        val params = TornadoSendParamsImpl(mailboxContext).apply {
            setTo(parameters.getTo())
            setCc(parameters.getCc())
            setBcc(parameters.getBcc())
            setFrom(parameters.getFrom())
            setOriginalBodyHtml(parameters.getMessageBodyHtml())
            setBodyText(parameters.getMessageBodyPlain())
            // Priority is fixed at NORMAL here, whatever the input parameters hold.
            setPriority(TornadoSendParams.Priority.NORMAL)
            setAttachmentsEditor(parameters.createAttachmentsEditor())
            setHasInlineAttaches(parameters.isHasInlineAttaches())
            setSubject(parameters.getSubject())
            setSendDate(parameters.getSendDate())
        }
        // When loadQuote yields null, both the block quote and the quoted HTML stay unset on
        // params.
        val blockQuote = loadQuote(context, mailboxContext, parameters)
        if (blockQuote != null) {
            params.setBlockQuote(blockQuote.blockQuote)
            params.setBodyHtmlWithQuote(blockQuote.htmlBlockQuote)
        }
        return params
    }

    // The quote is only built when the connection is real and at least of poor quality
    private fun loadQuote(context: Context, mailboxContext: MailboxContext,
                          parameters: SendMessageParams): BlockQuoteContainer? {
        val currentProfile = mailboxContext.getProfile()
        // BlockQuoteBuilder is registered with POOR as its quality level and gated on a real
        // connection; whatever execute() returns, null included, is passed straight back.
        val blockQuoteTask = ConnectionGatedTask<BlockQuoteContainer>(context)
                .addTask(BlockQuoteBuilder(context, currentProfile, parameters), ConnectionQuality.POOR)
                .requireConnection(ConnectionType.REAL_CONNECTION)
                .build()
        return blockQuoteTask.execute()
    }

    /**
     * Returns null by default; a subclass can return a command that TornadoSendCommand receives as
     * its dependent command.
     */
    open fun createDependentCommand(context: Context, mailboxContext: MailboxContext,
                                    params: SendMessageParams): BaseMailCommand<*, *>? {
        return null
    }
}
