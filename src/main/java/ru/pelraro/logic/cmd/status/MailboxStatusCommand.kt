/*
 * The constructor queues one MessagesStatusCommand for the inbox. When it answers, its status
 * becomes the result and, if OK, InsertMessages is queued with the letters it returned.
 * InsertMessages filters out letters changed locally and hands the rest to
 * InsertMailEntitiesDbAction, whose return is the database step's response.
 */
package ru.pelraro.logic.cmd.status

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.action.InsertMailEntitiesDbAction
import ru.pelraro.data.cmd.server.MessagesStatusCommand
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.util.ScreenInfo
import ru.pelraro.utils.Locator

/**
 * Brings the newest letters of the inbox (its first page) into the app's database, new ones added
 * and known ones brought up to date, but for those with local changes the server has not been told
 * of yet; the result is the server's status.
 */
class MailboxStatusCommand(private val context: Context, mailboxContext: MailboxContext) : MailboxCommand() {

    private val login = MailboxContextUtil.getLogin(mailboxContext)

    init {
        // The request asks for the first PAGE_SIZE letters, with the screen's avatar size, as a
        // background request.
        addCommand(MessagesStatusCommand(context, MessagesStatusCommand.Params(
                LoadMailsParams(mailboxContext, MailBoxFolder.FOLDER_ID_INBOX, 0, PAGE_SIZE),
                ScreenInfo.from(context).avatarSize, RequestInitiator.BACKGROUND)))
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        if (command is MessagesStatusCommand) {
            // Set before the database step, so the insert's outcome does not change the result.
            setResult(result)
            if (NetworkCommand.statusOK(result)) {
                @Suppress("UNCHECKED_CAST")
                addCommand(InsertMessages((result as CommandStatus<*>).data as List<MailMessage>))
            }
        }
        return result
    }

    private inner class InsertMessages(messages: List<MailMessage>)
        : DatabaseCommand<List<MailMessage>, MailMessage, Any>(context, MailMessage::class.java, messages) {
        override fun request(dao: Dao<MailMessage, Any>): CommonResponse<MailMessage, Any> {
            // Ids of every letter of the account with a nonzero changes value, in any folder, read
            // before inserting. Example: the server returns a, b and c and b has local changes, so
            // only a and c are written and b keeps its local state.
            val changed = dao.queryBuilder().where().eq("account", SelectArg(login)).and().ne("changes", 0).query().map { it.id }
            return CommonResponse(InsertMailEntitiesDbAction(Locator.locate(context, DatabaseHelper::class.java))
                    .insertEntities(params.filter { it.id !in changed }))
        }
    }

    companion object {
        private const val PAGE_SIZE = 60
    }
}
