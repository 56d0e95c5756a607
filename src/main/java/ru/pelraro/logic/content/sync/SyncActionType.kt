/*
 * Maps each kind of stored sync action to the commands that handle it: a factory for the command
 * that records a new change, and a command that replays a stored change by the id of its info row.
 * KARMA_UNSUBSCRIBE supplies both. CHANGE_MAIL_SNOOZE supplies only the replay, so asking it for a
 * factory throws UnsupportedOperationException.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import ru.pelraro.logic.cmd.karma.KarmaUnsubscribeCommand
import ru.pelraro.logic.cmd.karma.UnsubscribePromoDeleteCommand
import ru.pelraro.logic.cmd.reminder.SyncSnoozedMessagesCommandGroup
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand

/**
 * The kinds of changes made here that the server is told of later. Each is stored as a sync action
 * pointing at the row of its info, and replayed by the command of its kind.
 */
enum class SyncActionType {
    KARMA_UNSUBSCRIBE {
        // The factory passes the context, mailbox context and params unchanged to the recording
        // command, which is a different class from the replay command below.
        override fun getAddActionsFactory() = AddActionsFactory { context, mailboxContext, params ->
            KarmaUnsubscribeCommand(context, mailboxContext, params)
        }

        override fun createSyncCommand(context: Context, mailboxContext: MailboxContext, infoId: Int): BaseMailCommand<*, *> =
                UnsubscribePromoDeleteCommand(context, mailboxContext, infoId)
    },
    CHANGE_MAIL_SNOOZE {
        override fun createSyncCommand(context: Context, mailboxContext: MailboxContext, infoId: Int): BaseMailCommand<*, *> =
                SyncSnoozedMessagesCommandGroup(context, mailboxContext, infoId)
    };

    /** Makes the command that stores the change and its sync action; a snooze change has its own command. */
    open fun getAddActionsFactory(): AddActionsFactory = throw UnsupportedOperationException("$name is added by its own command")

    /**
     * SyncActionsCommand calls this once for each stored action, passing the action's info id.
     * Every constant must return a mail command that can run as a subcommand.
     */
    abstract fun createSyncCommand(context: Context, mailboxContext: MailboxContext, infoId: Int): BaseMailCommand<*, *>

    fun interface AddActionsFactory {
        fun createCommand(context: Context, mailboxContext: MailboxContext, params: SyncParams): BaseMailCommand<*, *>
    }
}
