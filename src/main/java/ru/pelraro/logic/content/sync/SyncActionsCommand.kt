/*
 * Replays the account's stored sync actions as a chain of subcommands. The first subcommand
 * queries this login's actions ordered by id. Then one replay command is added per action, and
 * after each replay whose result passes the network OK check, a command that deletes that action
 * is added. onExecuteCommand sees every subcommand's result and adds the follow-ups, and the
 * replays map links each replay to its action.
 */
package ru.pelraro.logic.content.sync

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.SyncAction
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand

/**
 * Tells the server of the account's changes made here: replays its sync actions, oldest first, each
 * by the command of its kind. An action goes once its command ends OK; one that fails stays for the
 * next refresh.
 */
class SyncActionsCommand(private val context: Context, private val mailboxContext: MailboxContext) : MailboxCommand() {

    private val login = MailboxContextUtil.getLogin(mailboxContext)
    /**
     * Keyed by the replay command instance, so a result can be told apart from the query's or a
     * removal's by a map lookup.
     */
    private val replays = HashMap<BaseMailCommand<*, *>, SyncAction>()

    init {
        // The overall result is set to OK before any subcommand runs, and nothing in this class
        // changes it when a replay fails.
        result = CommandStatus.OK<Any>()
        addCommand(SelectActions())
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        // A query result that is not an OK CommonResponse adds no replays, so nothing further is
        // added after the query.
        if (command is SelectActions) {
            (result as? CommonResponse<*, *>)?.takeIf { it.isOK() }?.getItems()?.forEach {
                val action = it as SyncAction
                // Replays are added in ascending id order, so older actions are handed on first.
                val replay = action.type.createSyncCommand(context, mailboxContext, action.infoId)
                replays[replay] = action
                addCommand(replay)
            }
        } else if (command in replays && NetworkCommand.statusOK(result)) {
            // An action is removed only after its replay passes the network OK check. For example,
            // a replay that fails leaves its row in place, and the next run selects it again.
            addCommand(RemoveAction(replays.getValue(command)))
        }
        return result
    }

    private inner class SelectActions : DatabaseCommand<Unit?, SyncAction, Int>(context, SyncAction::class.java, null) {
        /**
         * SelectArg binds the login as a query parameter instead of writing it into the SQL text.
         */
        override fun query(dao: Dao<SyncAction, Int>): CommonResponse<SyncAction, Int> =
                CommonResponse(dao.queryBuilder().orderBy("id", true).where().eq("login", SelectArg(login)).query())
    }

    private inner class RemoveAction(action: SyncAction) : DatabaseCommand<SyncAction, SyncAction, Int>(context, SyncAction::class.java, action) {
        override fun request(dao: Dao<SyncAction, Int>): CommonResponse<SyncAction, Int> = CommonResponse(dao.delete(params))
    }
}
