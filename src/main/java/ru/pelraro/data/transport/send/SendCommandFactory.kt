/*
 * Maps each pair of message type and send reason to the strategy that builds its send command. The
 * init block fills a MailSendCommands registry once per instance, and createSendCommand looks up
 * the pair from the parameters and delegates to the strategy it finds. Wherever a RequestStrategy
 * is passed, NEW_MAIL gets SEND_NEW, DRAFT gets SAVE_DRAFT and SCHEDULE gets SEND_LATER. The type
 * picks the strategy class, which may add a reply, forward or draft reference, and the two choice
 * types also pick a different delay.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import ru.pelraro.data.cmd.server.TornadoSendCommand.RequestStrategy
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.cmd.attachments.AttachmentsResult
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason
import ru.pelraro.logic.cmd.sendmessage.SendMessageType
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.logic.content.impl.MailSendCommands
import ru.pelraro.mailbox.cmd.CommandCallback3
import ru.pelraro.mailbox.cmd.MailboxCommand

/**
 * Each construction allocates all of its strategy objects and registers them, and the registry is
 * not changed afterwards.
 */
class SendCommandFactory {
    /**
     * This registry is written only in init and read only in createSendCommand.
     */
    private val commandFactory = MailSendCommands()

    /**
     * Registers 31 pairs: three reasons for each of ten types, plus a single pair for REDIRECT.
     */
    init {
        // Plain new mail uses the base TornadoSendCommandFactory, without any of the reply,
        // forward or draft overrides.
        commandFactory.register(
            SendMessageType.NEW_MAIL,
            SendMessageReason.NEW_MAIL,
            TornadoSendCommandFactory(RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.NEW_MAIL,
            SendMessageReason.DRAFT,
            TornadoSendCommandFactory(RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.NEW_MAIL,
            SendMessageReason.SCHEDULE,
            TornadoSendCommandFactory(RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        // Mail started from the shortcut to oneself is registered exactly like NEW_MAIL.
        commandFactory.register(
            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
            SendMessageReason.NEW_MAIL,
            TornadoSendCommandFactory(RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
            SendMessageReason.DRAFT,
            TornadoSendCommandFactory(RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF,
            SendMessageReason.SCHEDULE,
            TornadoSendCommandFactory(RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        // All reply-like types use ReplySendStrategy, so each one sets the reply id and, except
        // when saving a draft, adds SetReplyFlag.
        commandFactory.register(
            SendMessageType.REPLY,
            SendMessageReason.NEW_MAIL,
            ReplySendStrategy(RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.REPLY,
            SendMessageReason.DRAFT,
            ReplySendStrategy(RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.REPLY,
            SendMessageReason.SCHEDULE,
            ReplySendStrategy(RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        // REPLY_ALL gets the same strategy arguments as REPLY; nothing in the strategy tells the
        // two apart.
        commandFactory.register(
            SendMessageType.REPLY_ALL,
            SendMessageReason.NEW_MAIL,
            ReplySendStrategy(RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.REPLY_ALL,
            SendMessageReason.DRAFT,
            ReplySendStrategy(RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.REPLY_ALL,
            SendMessageReason.SCHEDULE,
            ReplySendStrategy(RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        // SMART_REPLY and its STAGE_ variant both use the default delay.
        commandFactory.register(
            SendMessageType.SMART_REPLY,
            SendMessageReason.NEW_MAIL,
            ReplySendStrategy(RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.SMART_REPLY,
            SendMessageReason.DRAFT,
            ReplySendStrategy(RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.SMART_REPLY,
            SendMessageReason.SCHEDULE,
            ReplySendStrategy(RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.STAGE_SMART_REPLY,
            SendMessageReason.NEW_MAIL,
            ReplySendStrategy(RequestStrategy.SEND_NEW, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.STAGE_SMART_REPLY,
            SendMessageReason.DRAFT,
            ReplySendStrategy(RequestStrategy.SAVE_DRAFT, DelayResolver.DEFAULT)
        )
        commandFactory.register(
            SendMessageType.STAGE_SMART_REPLY,
            SendMessageReason.SCHEDULE,
            ReplySendStrategy(RequestStrategy.SEND_LATER, DelayResolver.DEFAULT)
        )
        // Only the two choice types pass DelayResolver.SMART_REPLY_CHOICE. Every other strategy
        // here uses DEFAULT, and Forward and Draft set it in their own constructors.
        commandFactory.register(
            SendMessageType.SMART_REPLY_CHOICE,
            SendMessageReason.NEW_MAIL,
            ReplySendStrategy(RequestStrategy.SEND_NEW, DelayResolver.SMART_REPLY_CHOICE)
        )
        commandFactory.register(
            SendMessageType.SMART_REPLY_CHOICE,
            SendMessageReason.DRAFT,
            ReplySendStrategy(RequestStrategy.SAVE_DRAFT, DelayResolver.SMART_REPLY_CHOICE)
        )
        commandFactory.register(
            SendMessageType.SMART_REPLY_CHOICE,
            SendMessageReason.SCHEDULE,
            ReplySendStrategy(RequestStrategy.SEND_LATER, DelayResolver.SMART_REPLY_CHOICE)
        )
        // The STAGE_ choice type mirrors SMART_REPLY_CHOICE for all three reasons.
        commandFactory.register(
            SendMessageType.STAGE_SMART_REPLY_CHOICE,
            SendMessageReason.NEW_MAIL,
            ReplySendStrategy(RequestStrategy.SEND_NEW, DelayResolver.SMART_REPLY_CHOICE)
        )
        commandFactory.register(
            SendMessageType.STAGE_SMART_REPLY_CHOICE,
            SendMessageReason.DRAFT,
            ReplySendStrategy(RequestStrategy.SAVE_DRAFT, DelayResolver.SMART_REPLY_CHOICE)
        )
        commandFactory.register(
            SendMessageType.STAGE_SMART_REPLY_CHOICE,
            SendMessageReason.SCHEDULE,
            ReplySendStrategy(RequestStrategy.SEND_LATER, DelayResolver.SMART_REPLY_CHOICE)
        )
        // REDIRECT is registered only for NEW_MAIL; its DRAFT and SCHEDULE pairs are not added
        // here.
        commandFactory.register(
            SendMessageType.REDIRECT,
            SendMessageReason.NEW_MAIL,
            RedirectSendStrategy()
        )
        // Forward follows the same reason-to-strategy pattern, and its delay is fixed to DEFAULT
        // inside ForwardSendStrategy.
        commandFactory.register(
            SendMessageType.FORWARD,
            SendMessageReason.NEW_MAIL,
            ForwardSendStrategy(RequestStrategy.SEND_NEW)
        )
        commandFactory.register(
            SendMessageType.FORWARD,
            SendMessageReason.DRAFT,
            ForwardSendStrategy(RequestStrategy.SAVE_DRAFT)
        )
        commandFactory.register(
            SendMessageType.FORWARD,
            SendMessageReason.SCHEDULE,
            ForwardSendStrategy(RequestStrategy.SEND_LATER)
        )
        // The DRAFT type covers a saved draft being sent, saved again or scheduled, and each case
        // references the draft id through setDraft.
        commandFactory.register(
            SendMessageType.DRAFT,
            SendMessageReason.NEW_MAIL,
            DraftSendStrategy(RequestStrategy.SEND_NEW)
        )
        commandFactory.register(
            SendMessageType.DRAFT,
            SendMessageReason.DRAFT,
            DraftSendStrategy(RequestStrategy.SAVE_DRAFT)
        )
        commandFactory.register(
            SendMessageType.DRAFT,
            SendMessageReason.SCHEDULE,
            DraftSendStrategy(RequestStrategy.SEND_LATER)
        )
    }

    /**
     * The listener may be null; it is passed unchanged to the selected strategy.
     */
    fun createSendCommand(context: Context,
                          mailboxContext: MailboxContext,
                          params: SendMessageParams,
                          listener: CommandCallback3<AttachmentsResult>?): MailboxCommand {
        // For example, type REPLY_ALL with reason SCHEDULE resolves to
        // ReplySendStrategy(SEND_LATER, DEFAULT). That strategy marks the parameters as a reply,
        // and its createDependentCommand returns SetReplyFlag.
        val factory = commandFactory.resolve(params.sendMessageType, params.sendMessageReason)
        // Each strategy class builds its own command; this class only picks which one to use.
        return factory.createSendCommand(context, mailboxContext, params, listener)
    }
}
