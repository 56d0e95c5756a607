/*
 * Sends one stored snooze change to the server and cleans up after a rejection. It starts by
 * selecting the ChangeSnoozeSyncInfo with the given id. If exactly one row is found, it sends a
 * RemoveSnoozeRequest when needRemove is set, otherwise an UpdateSnoozeRequest with the new and
 * previous dates. A server OK ends the group with OK. An ERROR_DATE_RANGE or MESSAGE_NOT_EXIST
 * reply shows a notice, writes the previous date back locally, then removes the sync info for that
 * message, and only that removal sets OK. Any other server reply adds no step and sets no result.
 */
package ru.pelraro.logic.cmd.reminder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.my.mail.R
import org.json.JSONException
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.reminder.RemoveChangeSnoozeSyncInfoCommand
import ru.pelraro.data.cmd.database.reminder.SelectChangeSnoozeSyncInfoCommand
import ru.pelraro.data.cmd.database.reminder.UpdateSnoozeDbCmd
import ru.pelraro.data.cmd.server.RemoveSnoozeRequest
import ru.pelraro.data.cmd.server.UpdateSnoozeRequest
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.serverapi.MailCommandStatus
import ru.pelraro.util.reporter.AppReporter
import ru.pelraro.util.reporter.BaseAppReporter

internal class SyncSnoozedMessagesCommandGroup(
    context: Context,
    private val mailboxContext: MailboxContext,
    id: Int
) : MailboxCommand() {
    private val appContext: Context

    init {
        appContext = context
        result = CommandStatus.NOT_EXECUTED<Any>()
        // The id picks a single stored change; everything after depends on that one record.
        addCommand(SelectChangeSnoozeSyncInfoCommand(appContext, id))
    }

    @Throws(JSONException::class)
    override fun <Result> onExecuteCommand(
        command: BaseMailCommand<*, Result>,
        selector: Command
    ): Result {
        val result = super.onExecuteCommand(command, selector)
        if (command is SelectChangeSnoozeSyncInfoCommand) {
            val response = result as AsyncDbHandler.CommonResponse<*, *>
            // Zero rows, or more than one, is treated as nothing to send: the group reports OK
            // without contacting the server.
            if (response.count == 1) {
                sendSnoozeRequest(response.item as ChangeSnoozeSyncInfo)
            } else {
                setResult(CommandStatus.OK<Any>())
            }
        } else if (command is RemoveSnoozeRequest || command is UpdateSnoozeRequest) {
            if (result is CommandStatus.OK<*>) {
                setResult(CommandStatus.OK<Any>())
            } else if (result is MailCommandStatus.ERROR_DATE_RANGE<*> || result is MailCommandStatus.MESSAGE_NOT_EXIST<*>) {
                // The server rejected the change, so the local snooze date is rolled back
                showUpdateFailedNotice()
                // Both request types' params are cast to RollbackParam here, so each must
                // implement it or this line throws ClassCastException.
                val param = command.getParams() as RollbackParam
                updateSnoozeDb(param.mailId, param.prevSnoozeDate)
            }
        } else if (command is UpdateSnoozeDbCmd) {
            // The only UpdateSnoozeDbCmd this group adds is the rollback, so its params name the
            // message whose sync info is now removed.
            val params = command.getParams() as UpdateSnoozeDbCmd.Params
            removeSyncInfo(params.messageId)
        } else if (command is RemoveChangeSnoozeSyncInfoCommand) {
            setResult(CommandStatus.OK<Any>())
        }
        return result
    }

    private fun removeSyncInfo(messageId: String) {
        // Removal is keyed by login and message id, not by the record id the group was started
        // with.
        val param = RemoveChangeSnoozeSyncInfoCommand.Params(mailboxContext.profile.login, messageId)
        addCommand(RemoveChangeSnoozeSyncInfoCommand(appContext, param))
    }

    private fun updateSnoozeDb(messageId: String, date: Long) {
        val param = UpdateSnoozeDbCmd.Params(mailboxContext.profile.login, messageId, date)
        addCommand(UpdateSnoozeDbCmd(appContext, param))
    }

    private fun showUpdateFailedNotice() {
        // Posting to the main looper puts the notice on the main thread, whatever thread is
        // executing the command.
        Handler(Looper.getMainLooper()).post {
            AppReporter.get(appContext).getNotificationReporter()
                .withMessage(appContext.getString(R.string.remind_update_failed))
                .withPeriod(BaseAppReporter.Period.LONG).show()
        }
    }

    /**
     * The remove request gets the whole mailbox context and only the previous date, while the
     * update request gets login, auth data, the new date and the previous date.
     */
    private fun sendSnoozeRequest(info: ChangeSnoozeSyncInfo) {
        val command: BaseMailCommand<*, *>
        if (info.needRemove) {
            val param = RemoveSnoozeRequest.Params(mailboxContext, info.messageId, info.prevDate)
            command = RemoveSnoozeRequest(appContext, param)
        } else {
            val param = UpdateSnoozeRequest.Params(MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.getAuthData(mailboxContext),
                info.messageId,
                info.date,
                info.prevDate)
            command = UpdateSnoozeRequest(appContext, param)
        }
        addCommand(command)
    }

    /**
     * Gives the rollback the message id and the snooze date to restore, whichever request type
     * failed.
     */
    interface RollbackParam {
        val mailId: String

        val prevSnoozeDate: Long
    }
}
