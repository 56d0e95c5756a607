/*
 * Records a snooze date change for one message and prepares it for syncing. It first writes the
 * new date locally, then stores a ChangeSnoozeSyncInfo reference, then a CHANGE_MAIL_SNOOZE sync
 * action pointing to that reference's id, and last adds the default prefetch commands. Each step
 * is added from onExecuteCommand only after the previous command's result passes its check. So the
 * steps run in that order, and the chain stops at the first result that fails.
 */
package ru.pelraro.logic.cmd.reminder

import android.content.Context
import org.json.JSONException
import ru.pelraro.data.cmd.database.InsertSyncActionToDb
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.reminder.UpdateSnoozeDbCmd
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceCommandFactory
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.sync.SyncActionType
import ru.pelraro.logic.prefetch.PrefetchCommandBuilder
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand

class ChangeSnoozeSyncCommand(
    context: Context,
    private val mailboxContext: MailboxContext,
    private val messageId: String,
    private val snoozeDate: Long,
    private val needRemove: Boolean
) : MailboxCommand() {
    private val appContext: Context = context
    private val accountName = mailboxContext.profile.login

    init {
        result = CommandStatus.NOT_EXECUTED<Any>()
        addCommand(UpdateSnoozeDbCmd(appContext,
            UpdateSnoozeDbCmd.Params(mailboxContext.profile.login, messageId, snoozeDate)))
    }

    @Throws(JSONException::class)
    override fun <R> onExecuteCommand(command: BaseMailCommand<*, R>, selector: Command): R {
        // The base call runs the command; the branches below only inspect its result to decide
        // which command to add next.
        val result = super.onExecuteCommand(command, selector)
        if (command is UpdateSnoozeDbCmd) {
            val response = result as AsyncDbHandler.CommonResponse<*, *>
            val prevDate = response.data
            // The response data is taken as the date the message had before this change. For
            // example, 0 passes, but -1, null or a non-Long stops the chain, so nothing is queued
            // for sync.
            if (response.isSuccess && prevDate is Long && prevDate >= 0) {
                // needRemove travels with the stored info; SyncSnoozedMessagesCommandGroup reads
                // it later to choose a remove request over an update request.
                val info = ChangeSnoozeSyncInfo(accountName, messageId, snoozeDate, prevDate, needRemove)
                addCommand(InsertSyncReferenceCommandFactory.create(appContext, info))
            }
        } else if (command is InsertSyncReferenceInfoCommand) {
            if (result is AsyncDbHandler.CommonResponse<*, *>) {
                if (result.count > 0) {
                    // The stored info comes back as the response item, and its id is what the sync
                    // action refers to; a zero count or a null item ends the chain here.
                    val info = result.item as ChangeSnoozeSyncInfo?
                    if (info != null) {
                        addCommand(InsertSyncActionToDb(appContext,
                            InsertSyncActionToDb.Params(SyncActionType.CHANGE_MAIL_SNOOZE, info.id, mailboxContext.profile.login)))
                    }
                }
            }
        } else if (command is InsertSyncActionToDb && result != null) {
            // Prefetching is added only once the sync action insert returned a non-null result.
            addPrefetchCommands()
        }
        return result
    }

    private fun addPrefetchCommands() {
        val builder = PrefetchCommandBuilder(appContext, mailboxContext)
        for (command in builder.buildDefaultCommands()) {
            addCommand(command)
        }
    }
}
