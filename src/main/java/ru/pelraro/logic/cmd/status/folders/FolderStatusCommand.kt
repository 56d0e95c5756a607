/*
 * The constructor queues the legacy directory list request for the account. onExecuteCommand
 * copies its status to the result and, only when OK, queues ReplaceFolders with the parsed
 * folders. A failed request leaves the stored folders as they were.
 */
package ru.pelraro.logic.cmd.status.folders

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.server.DirectoriesListLegacyRequest
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand

/**
 * Refreshes the account's folders with their counters: the server's folder list replaces the
 * folders of the account in the app's database. The result is the server's status.
 */
class FolderStatusCommand(private val context: Context, private val mailboxContext: MailboxContext) : MailboxCommand() {

    init {
        // The request takes the login and the profile from the mailbox context.
        addCommand(DirectoriesListLegacyRequest(context, DirectoriesListLegacyRequest.Params(
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))))
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        if (command is DirectoriesListLegacyRequest) {
            setResult(result)
            if (NetworkCommand.statusOK(result)) {
                @Suppress("UNCHECKED_CAST")
                addCommand(ReplaceFolders((result as CommandStatus<*>).data as List<MailBoxFolder>))
            }
        }
        return result
    }

    private inner class ReplaceFolders(folders: List<MailBoxFolder>)
        : DatabaseCommand<List<MailBoxFolder>, MailBoxFolder, Any>(context, MailBoxFolder::class.java, folders) {
        override fun request(dao: Dao<MailBoxFolder, Any>): CommonResponse<MailBoxFolder, Any> {
            // Every folder row of the account is deleted before the new ones are created, so
            // folders the server no longer lists disappear; an empty list leaves the account with
            // none.
            val delete = dao.deleteBuilder()
            delete.where().eq("account", SelectArg(MailboxContextUtil.getLogin(mailboxContext)))
            delete.delete()
            // Sums what each create returns, one per row written, so 12 folders give 12.
            return CommonResponse(params.sumBy { dao.create(it) })
        }
    }
}
