/*
 * The server move is queued at construction. Only when onExecuteCommand sees it answer OK does it
 * queue MoveInDatabase, so a refused move leaves the database untouched. The server's status
 * becomes the command's result either way. MoveInDatabase then rewrites the letters' folder and
 * change flag, shifts the folders' letter counts and removes the letters' entries from mixed
 * lists, all scoped to the account's login.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.data.transport.HttpTransport
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailEntityType
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.utils.Locator

/**
 * Moves letters of the account to a folder: on the server, then, once the server took the move, in
 * the database, marked moved (MailMessage.CHANGE_MOVED). The result is the server's status.
 */
class MoveMessagesCommand(private val context: Context,
                          mailboxContext: MailboxContext,
                          private val folderId: Long,
                          val movedMessagesIds: Array<String>) : MailboxCommand() {

    private val login = MailboxContextUtil.getLogin(mailboxContext)
    private val request: BaseMailCommand<*, *>

    init {
        // A bare folder carrying only the id is all the transport's move command is given.
        val folder = MailBoxFolder()
        folder.id = folderId
        request = Locator.locate(context, HttpTransport::class.java).getMoveMessagesCommand(context, mailboxContext, folder, movedMessagesIds)
        addCommand(request)
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        if (command === request) {
            // Set before the database step, so the result stays the server's status, OK or not.
            setResult(result)
            if (NetworkCommand.statusOK(result)) {
                addCommand(MoveInDatabase())
            }
        }
        return result
    }

    private inner class MoveInDatabase : DatabaseCommand<Unit?, MailMessage, Any>(context, MailMessage::class.java, null) {
        override fun request(dao: Dao<MailMessage, Any>): CommonResponse<MailMessage, Any> {
            // The update is only built here; it runs at the return, after the counts below are
            // taken.
            val update = dao.updateBuilder()
            update.updateColumnValue("mFolder", folderId)
            // The OR keeps change bits already set and adds the moved bit.
            update.updateColumnExpression("changes", "changes | ${MailMessage.CHANGE_MOVED}")
            update.where().eq("account", SelectArg(login)).and().`in`("_id", movedMessagesIds.map { SelectArg(it) })
            val db = Locator.locate(context, DatabaseHelper::class.java)
            // the folders' totals follow the letters (a folder's list reads its count there)
            dao.queryBuilder().where().eq("account", SelectArg(login)).and().`in`("_id", movedMessagesIds.map { SelectArg(it) })
                    .and().ne("mFolder", folderId).query().groupingBy { it.folderId }.eachCount().forEach { (from, count) ->
                        for ((id, step) in listOf(from to -count, folderId to count)) db.foldersDaoOf().updateBuilder().apply {
                            // Counts read the letters before they move and skip those already in
                            // the target. Example: moving three letters from folder 5 and two from
                            // folder 7 to folder 9 gives 5 −3, 9 +3, 7 −2, 9 +2, and a letter
                            // already in 9 adds nothing. A negative step is written as adding a
                            // negative number.
                            updateColumnExpression("messages_count", "messages_count + $step")
                            where().eq("account", SelectArg(login)).and().eq("_id", id)
                        }.update()
                    }
            // and they leave the mixed lists of the folders they were in (read through the folders' references)
            db.referencesDaoOf().deleteBuilder().apply {
                where().eq("account", SelectArg(login)).and().eq("entity_type", SelectArg(MailEntityType.MESSAGE))
                        .and().`in`("entity_id", movedMessagesIds.map { SelectArg(it) })
            }.delete()
            return CommonResponse(update.update())
        }
    }
}
