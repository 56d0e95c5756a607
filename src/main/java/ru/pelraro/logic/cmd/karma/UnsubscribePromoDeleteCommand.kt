/*
 * Carries out a stored karma unsubscribe by deleting the promo message and reporting the move to
 * the server. It loads the info by id, then queues the delete command from the mailbox command
 * factory. A move that succeeds, or whose status is NOT_EXIST, sets the message flag on the moved
 * ids and sends them with the sender. The result starts as NOT_EXECUTED. It becomes OK when no
 * single info is found, the move's status when the move fails, or the send command's result.
 * syncInfo is set only in the select branch, so the move branch relies on the select having run
 * first.
 */
package ru.pelraro.logic.cmd.karma

import android.content.Context
import org.json.JSONException
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand
import ru.pelraro.data.cmd.database.karma.SelectKarmaUnsubscribeSyncInfoCommand
import ru.pelraro.data.cmd.server.SendMovedMessagesCommand
import ru.pelraro.data.entities.KarmaUnsubscribeInfo
import ru.pelraro.logic.cmd.MoveMessagesCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.NetworkCommandStatus
import java.util.LinkedHashMap

internal class UnsubscribePromoDeleteCommand(private val context: Context,
                                             private val mailboxContext: MailboxContext,
                                             infoId: Int) : MailboxCommand() {
    init {
        // Stays NOT_EXECUTED if the chain stops before any branch sets a result.
        result = CommandStatus.NOT_EXECUTED<Any>()
        addCommand(SelectKarmaUnsubscribeSyncInfoCommand(context, infoId))
    }

    private lateinit var syncInfo: KarmaUnsubscribeInfo

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(cmd: BaseMailCommand<*, R>?, selector: Command?): R {
        val result = super.onExecuteCommand(cmd, selector)
        when {
            cmd is SelectKarmaUnsubscribeSyncInfoCommand -> {
                // An unchecked cast: a response of another type throws ClassCastException.
                result as AsyncDbHandler.CommonResponse<*, *>
                // A count of zero or more than one ends with OK and deletes nothing.
                if (result.getCount() == 1) {
                    syncInfo = result.getItem() as KarmaUnsubscribeInfo
                    requestUnsubscribe(syncInfo)
                } else {
                    setResult(CommandStatus.OK<Any>())
                }
            }
            cmd is MoveMessagesCommand -> {
                result as CommandStatus<*>
                // The reported code is the status class's name.
                val code = result.javaClass.name ?: "NO_STATUS"
                logResult(context, code)
                // NOT_EXIST is handled like success, so flags and the server report still go out.
                if (NetworkCommand.statusOK(result) || result is NetworkCommandStatus.NOT_EXIST<*>) {
                    setFlagsAndSendMoved(cmd)
                } else {
                    // Any other move status becomes the group's result, and nothing further is
                    // queued.
                    setResult(result)
                }
            }
            cmd is SendMovedMessagesCommand -> {
                setResult(result)
            }
        }
        return result
    }

    private fun requestUnsubscribe(info: KarmaUnsubscribeInfo) {
        logAction(context)
        addCommand(mailboxContext.commandFactory.createDeleteCommand(context, mailboxContext, info.messageId))
    }

    private fun setFlagsAndSendMoved(moveOperation: MoveMessagesCommand) {
        // The ids come from the finished move command, so the flag covers exactly the messages it
        // moved.
        val param = SetMessagesFlagCommand.Params.create(8, moveOperation.movedMessagesIds, mailboxContext.profile.login)
        addCommand(SetMessagesFlagCommand(context, param))
        // Reads the lateinit syncInfo, which is set only after a successful select.
        addCommand(SendMovedMessagesCommand(context, mailboxContext, syncInfo.sender, moveOperation.movedMessagesIds.asList()))
    }

    @Analytics
    private fun logResult(context: Context, code: String) {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["code"] = code.toString()
        // Events are tracked only when the context is not AnalyticsAware.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.getInstance(context).track("UnsubscribeDeletePromo_Result", map)
        }
    }

    @Analytics
    private fun logAction(context: Context) {
        // The action event carries an empty parameter map.
        val map: MutableMap<String, String> = LinkedHashMap()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.getInstance(context).track("UnsubscribeDeletePromo_Action", map)
        }
    }
}
