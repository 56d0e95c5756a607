/*
 * Maps each pair of letter type and send reason to the factory that builds the mailbox command
 * sending such a letter. Factories are registered first and then resolved by the same pair. Lookup
 * relies on Pair's value equality, so any equal type and reason find the factory. The map is a
 * plain HashMap with no locking of its own.
 */
package ru.pelraro.logic.content.impl

import android.content.Context
import ru.pelraro.logic.cmd.attachments.AttachProgress
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason
import ru.pelraro.logic.cmd.sendmessage.SendMessageType
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.mailbox.cmd.CommandCallback3
import ru.pelraro.mailbox.cmd.MailboxCommand

/** The factories of send commands, one for each pair of letter type and reason registered. */
class MailSendCommands {

    interface CommandFactory {
        /**
         * The listener may be null; it is typed for attachment progress.
         */
        fun createSendCommand(context: Context, mailboxContext: MailboxContext, params: SendMessageParams,
                              listener: CommandCallback3<AttachProgress>?): MailboxCommand
    }

    private val factories = HashMap<Pair<SendMessageType, SendMessageReason>, CommandFactory>()

    fun register(type: SendMessageType, reason: SendMessageReason, factory: CommandFactory) {
        // Registering a pair again silently replaces the factory registered for it before.
        factories[type to reason] = factory
    }

    /** The factory of the pair; a pair that none was registered for can't be sent. */
    fun resolve(type: SendMessageType, reason: SendMessageReason): CommandFactory =
            factories[type to reason] ?: throw IllegalArgumentException("No send command for $type, $reason")
}
