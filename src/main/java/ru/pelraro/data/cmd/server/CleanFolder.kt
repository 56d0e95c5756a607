/*
 * A server request whose only parameter of its own is the folder id. Its result is always null, so
 * success or failure shows only in the command status.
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

/** Deletes every letter of a folder (legacy API); an unknown folder gives NOT_EXIST. */
@ServerRequestMarker
@UrlPath("cgi-bin", "cleanfolder")
class CleanFolder(context: Context, params: Params) : GetServerRequest<CleanFolder.Params, Any?>(context, params) {

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    /**
     * The login and the profile both come from the mailbox context.
     */
    class Params(mailboxContext: MailboxContext, @Param(name = "folder") val folderId: Long)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))
}
