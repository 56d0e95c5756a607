/*
 * For one account, collects senders whose karma has degraded and records delete actions for them.
 * It also clears the moved bit on that account's messages. The constructor queues the collection,
 * and a successful list queues ForgetMoves plus the save step. An empty list finishes with OK at
 * once. If the collection fails or its data is not a list, nothing more is queued and no result is
 * set. A successful save sets OK, while ForgetMoves' own response is never inspected.
 */
package ru.pelraro.logic.cmd.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import org.json.JSONException
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.karma.CollectBadKarmaSendersCommand
import ru.pelraro.data.cmd.database.karma.KarmaDegradation
import ru.pelraro.data.cmd.database.karma.SaveMessageDeleteActionCommand
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.utils.TimeProvider

internal class BadKarmaSendersCommand(private val context: Context,
                                      private val account: String,
                                      private val timeProvider: TimeProvider) : MailboxCommand() {
    init {
        addCommand(CollectBadKarmaSendersCommand(context, account))
    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(cmd: BaseMailCommand<*, R>?, selector: Command?): R {
        val result = super.onExecuteCommand(cmd, selector)
        if (cmd is CollectBadKarmaSendersCommand) {
            (result as? AsyncDbHandler.CommonResponse<*, *>)?.takeIf { it.isSuccess() }
                    ?.getData()
                    ?.let { it as? List<KarmaDegradation> }
                    ?.let {
                        // ForgetMoves is queued ahead of the save command, and even when the list
                        // is empty.
                        addCommand(ForgetMoves())
                        saveMessageDeleteAction(it)
                    }
        } else if (cmd is SaveMessageDeleteActionCommand) {
            (result as? AsyncDbHandler.CommonResponse<*, *>)?.takeIf { it.isSuccess() }?.let {
                // Only a successful save sets OK; a failed save leaves the result untouched.
                setResult(CommandStatus.OK<Any>())
            }
        }
        return result
    }

    /** The moves are counted: their change bit is cleared, so that the refreshes update those letters again. */
    private inner class ForgetMoves : DatabaseCommand<String, MailMessage, Any>(context, MailMessage::class.java, account) {
        override fun request(dao: Dao<MailMessage, Any>): AsyncDbHandler.CommonResponse<MailMessage, Any> {
            val update = dao.updateBuilder()
            // ANDing with the complement clears only that bit: if CHANGE_MOVED were 2, a row with
            // changes 7 becomes 5, and other bits stay as they were.
            update.updateColumnExpression("changes", "changes & ~${MailMessage.CHANGE_MOVED}")
            // SelectArg binds the account as a query parameter, and the update is limited to that
            // account's rows.
            update.where().eq("account", SelectArg(account))
            // The response wraps the number of rows the update changed.
            return AsyncDbHandler.CommonResponse(update.update())
        }
    }

    private fun saveMessageDeleteAction(karmaDegradationList: List<KarmaDegradation>) {
        // An empty list needs no save command, so the group completes immediately with OK.
        if (!karmaDegradationList.isEmpty()) {
            addCommand(SaveMessageDeleteActionCommand(context,
                    SaveMessageDeleteActionCommand.Params(account, timeProvider.now(), karmaDegradationList)))
        } else {
            setResult(CommandStatus.OK<Any>())
        }
    }
}
