/*
 * Sends the new API's folder logout for the account of a mailbox context. It builds its
 * login-and-profile params itself, so callers pass only the context. The answer is not read.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** Closes the password-protected folders that the session had opened (new API). */
@ServerRequestMarker
@UrlPath("api", "v1", "folders", "logout")
class TornadoFoldersLogoutCommand(context: Context, mailboxContext: MailboxContext)
    : GetServerRequest<ServerCommandEmailParams, Any?>(context,
        ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    /**
     * The body is ignored, so a null result says nothing about success.
     */
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null
}
