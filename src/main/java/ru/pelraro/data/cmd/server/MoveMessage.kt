/*
 * Base of the legacy move requests: Params sends the target folder and the letters' ids, and the
 * reply body is ignored, so success or failure comes only from the request's status handling.
 * Subclasses change only the URL path and the folder.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Moves letters to a folder (legacy API); a letter or folder that the server doesn't know gives
 * NOT_EXIST. Spam and not-spam are moves of their own kind.
 */
@ServerRequestMarker
@UrlPath("cgi-bin", "movemsg")
abstract class MoveMessage(context: Context, params: Params) : GetServerRequest<MoveMessage.Params, Any?>(context, params) {

    /**
     * Returns null whatever the body holds.
     */
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    open class Params(mailboxContext: MailboxContext, @Param(name = "folder") val folderId: Long, mailIds: Array<String>)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        @Param(name = "ids")
        private val ids = mailIds.joinToString(",")
    }
}

class MoveMessageCommand(context: Context, params: MoveMessage.Params) : MoveMessage(context, params)
