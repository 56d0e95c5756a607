package ru.pelraro.logic.cmd

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Sends the letters the user marked while the server was not told (those of the account with the
 * change bit set) and clears the bit once the server took them. With the unread counters shown on
 * the tabs, the folders' unread counts the server answers with are kept as well. Nothing to send:
 * OK at once.
 */
abstract class MarkRequest(private val context: Context,
                           private val mailboxContext: MailboxContext,
                           private val showUnreadNumberOnTabs: Boolean,
                           private val change: Int,
                           private val action: String) : MailboxCommand() {

    private val login = MailboxContextUtil.getLogin(mailboxContext)

    init {
        addCommand(SelectChanged())
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        when (command) {
            is SelectChanged -> {
                val ids = (result as? CommonResponse<*, *>)?.takeIf { it.isOK() }?.getItems()?.map { (it as MailMessage).id }
                if (ids.isNullOrEmpty()) {
                    setResult(CommandStatus.OK<Any>())
                } else {
                    addCommand(MarkServerRequest(context, MarkParams(mailboxContext, action, ids, showUnreadNumberOnTabs)))
                }
            }
            is MarkServerRequest -> {
                setResult(result)
                if (NetworkCommand.statusOK(result)) {
                    addCommand(ApplyMarked(command.params.mailIds, (result as CommandStatus<*>).data as Map<*, *>))
                }
            }
        }
        return result
    }

    private inner class SelectChanged : DatabaseCommand<Unit?, MailMessage, Any>(context, MailMessage::class.java, null) {
        override fun query(dao: Dao<MailMessage, Any>): CommonResponse<MailMessage, Any> =
                CommonResponse(dao.queryBuilder().where().eq("account", SelectArg(login)).and().raw("(changes & $change) != 0").query())
    }

    /** Clears the change bit of the letters sent and sets the unread counts of the folders. */
    private inner class ApplyMarked(private val mailIds: List<String>, private val unread: Map<*, *>)
        : DatabaseCommand<Unit?, MailMessage, Any>(context, MailMessage::class.java, null) {
        override fun request(dao: Dao<MailMessage, Any>): CommonResponse<MailMessage, Any> {
            val update = dao.updateBuilder()
            update.updateColumnExpression("changes", "changes & ~$change")
            update.where().eq("account", SelectArg(login)).and().`in`("_id", mailIds.map { SelectArg(it) })
            var count = update.update()
            val folders = getDao(MailBoxFolder::class.java)
            for ((folder, unreadCount) in unread) {
                val folderUpdate = folders.updateBuilder()
                folderUpdate.updateColumnValue("unread", unreadCount)
                folderUpdate.where().eq("account", SelectArg(login)).and().eq("_id", folder)
                count += folderUpdate.update()
            }
            return CommonResponse(count)
        }
    }

    class MarkParams(mailboxContext: MailboxContext, @Param(name = "action") val action: String, val mailIds: List<String>,
                     showUnreadNumberOnTabs: Boolean)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        @Param(name = "ids")
        private val ids = mailIds.joinToString(",")

        @Param(name = "counters")
        private val counters = if (showUnreadNumberOnTabs) 1 else 0
    }

    /**
     * Marks letters on the server (legacy API); with counters asked for, the answer has the unread
     * counts of the folders: {"folders": [{"id", "unread"}]}. The result maps folder id to count.
     */
    @ServerRequestMarker
    @UrlPath("cgi-bin", "mark")
    class MarkServerRequest(context: Context, params: MarkParams) : GetServerRequest<MarkParams, Map<Long, Int>>(context, params) {
        @Throws(NetworkCommand.PostExecuteException::class)
        override fun onPostExecuteRequest(response: NetworkCommand.Response): Map<Long, Int> = try {
            val folders = JSONObject(response.body).optJSONArray("folders")
            (0 until (folders?.length() ?: 0)).associate {
                folders!!.getJSONObject(it).getLong("id") to folders.getJSONObject(it).getInt("unread")
            }
        } catch (e: JSONException) {
            throw NetworkCommand.PostExecuteException(e.message)
        }
    }
}

class MarkReadRequest(context: Context, mailboxContext: MailboxContext, showUnreadNumberOnTabs: Boolean)
    : MarkRequest(context, mailboxContext, showUnreadNumberOnTabs, MailMessage.CHANGE_READ, "read")

class MarkUnreadRequest(context: Context, mailboxContext: MailboxContext, showUnreadNumberOnTabs: Boolean)
    : MarkRequest(context, mailboxContext, showUnreadNumberOnTabs, MailMessage.CHANGE_UNREAD, "unread")

class MarkFlaggedRequest(context: Context, mailboxContext: MailboxContext, showUnreadNumberOnTabs: Boolean)
    : MarkRequest(context, mailboxContext, showUnreadNumberOnTabs, MailMessage.CHANGE_FLAGGED, "flag")

class MarkSpamRequest(context: Context, mailboxContext: MailboxContext, showUnreadNumberOnTabs: Boolean)
    : MarkRequest(context, mailboxContext, showUnreadNumberOnTabs, MailMessage.CHANGE_SPAM, "spam")

class MarkNoSpamRequest(context: Context, mailboxContext: MailboxContext, showUnreadNumberOnTabs: Boolean)
    : MarkRequest(context, mailboxContext, showUnreadNumberOnTabs, MailMessage.CHANGE_NO_SPAM, "nospam")
