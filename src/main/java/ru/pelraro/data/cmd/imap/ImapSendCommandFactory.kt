/*
 * Turns a send request into an IMAP mailbox command, or null when there is none. createSendCommand
 * first packs the request into an ImapSendParams, then branches on the send reason. New mail goes
 * to the send builders and drafts go to the save-draft builders. Within each branch the message
 * type picks the command class and the delay profile. A scheduled send, a missing reason and some
 * message types produce no command, so callers must handle a null result.
 */
package ru.pelraro.data.cmd.imap

import android.content.Context
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.attachments.AttachmentsProgress
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason
import ru.pelraro.logic.cmd.sendmessage.SendMessageType
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.mailbox.cmd.CommandCallback3
import ru.pelraro.mailbox.cmd.MailboxCommand

class ImapSendCommandFactory {

    fun createSendCommand(
        context: Context,
        mailboxContext: MailboxContext,
        params: SendMessageParams,
        progressListener: CommandCallback3<AttachmentsProgress>?
    ): MailboxCommand? {
        // Built before the branch, so createAttachmentsEditor runs even when the result ends up
        // null, for example for SCHEDULE.
        val sendParams = buildSendParams(params, progressListener)
        return when (params.sendMessageReason) {
            SendMessageReason.NEW_MAIL -> buildSendCommand(params.sendMessageType, context, mailboxContext, sendParams)
            SendMessageReason.DRAFT -> buildDraftCommand(params.sendMessageType, context, mailboxContext, sendParams)
            // A scheduled send and a missing reason both yield null, with no command built.
            SendMessageReason.SCHEDULE -> null
            null -> null
        }
    }

    private fun buildSendCommand(
        type: SendMessageType,
        context: Context,
        mailboxContext: MailboxContext,
        sendParams: ImapSendParams
    ): MailboxCommand? {
        return when (type) {
            // The delay is resolved from the context when the command is built, using the DEFAULT
            // profile.
            SendMessageType.NEW_MAIL -> SendNewMailCommand(context, mailboxContext, DelayResolver.DEFAULT.resolve(context), sendParams)
            SendMessageType.REPLY,
            SendMessageType.REPLY_ALL,
            SendMessageType.SMART_REPLY,
            SendMessageType.STAGE_SMART_REPLY -> SendReplyCommand(context, mailboxContext, DelayResolver.DEFAULT.resolve(context), sendParams)
            // The choice variants use the same command class as plain replies and differ only in
            // taking the SMART_REPLY_CHOICE delay profile.
            SendMessageType.SMART_REPLY_CHOICE,
            SendMessageType.STAGE_SMART_REPLY_CHOICE -> SendReplyCommand(context, mailboxContext, DelayResolver.SMART_REPLY_CHOICE.resolve(context), sendParams)
            SendMessageType.FORWARD -> SendForwardCommand(context, mailboxContext, DelayResolver.DEFAULT.resolve(context), sendParams)
            // A message of type DRAFT that is being sent is handled exactly like new mail.
            SendMessageType.DRAFT -> SendNewMailCommand(context, mailboxContext, DelayResolver.DEFAULT.resolve(context), sendParams)
            // These types have no IMAP command. Because the when is exhaustive over the enum, any
            // new type must be given a case here.
            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
            SendMessageType.REDIRECT -> null
        }
    }

    /**
     * Mirrors buildSendCommand case by case but builds save-draft classes, so a change to one
     * mapping usually belongs in both.
     */
    private fun buildDraftCommand(
        type: SendMessageType,
        context: Context,
        mailboxContext: MailboxContext,
        sendParams: ImapSendParams
    ): MailboxCommand? {
        return when (type) {
            SendMessageType.NEW_MAIL -> SaveNewDraftCommand(context, mailboxContext, DelayResolver.DEFAULT.resolve(context), sendParams)
            SendMessageType.REPLY,
            SendMessageType.REPLY_ALL,
            SendMessageType.SMART_REPLY,
            SendMessageType.STAGE_SMART_REPLY -> SaveReplyDraftCommand(context, mailboxContext, DelayResolver.DEFAULT.resolve(context), sendParams)
            SendMessageType.SMART_REPLY_CHOICE,
            SendMessageType.STAGE_SMART_REPLY_CHOICE -> SaveReplyDraftCommand(context, mailboxContext, DelayResolver.SMART_REPLY_CHOICE.resolve(context), sendParams)
            SendMessageType.FORWARD -> SaveForwardDraftCommand(context, mailboxContext, DelayResolver.DEFAULT.resolve(context), sendParams)
            SendMessageType.DRAFT -> SaveNewDraftCommand(context, mailboxContext, DelayResolver.DEFAULT.resolve(context), sendParams)
            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
            SendMessageType.REDIRECT -> null
        }
    }

    /**
     * A field-by-field copy in which only the attachments editor is freshly created. The listener
     * passes through as given and may be null.
     */
    private fun buildSendParams(params: SendMessageParams, progressListener: CommandCallback3<AttachmentsProgress>?): ImapSendParams {
        return ImapSendParams(
            from = params.from,
            to = params.to,
            cc = params.cc,
            bcc = params.bcc,
            subject = params.subject,
            attachmentsEditor = params.createAttachmentsEditor(),
            bodyHtml = params.messageBodyHtml,
            bodyPlain = params.messageBodyPlain,
            sendingModeMessageId = params.sendingModeMessageId,
            progressListener = progressListener
        )
    }
}
