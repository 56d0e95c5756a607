/*
 * Reports a sender to the new API together with the ids of that sender's letters, sent as one
 * comma-joined parameter, and ignores the reply body. The secondary constructor builds the Params
 * from the mailbox context, so callers pass the sender and ids directly.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Tells the server (new API) that the letters of the sender were deleted to unsubscribe from it;
 * a letter the server doesn't know gives NOT_EXIST.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "karma", "unsubscribe")
class SendMovedMessagesCommand(context: Context, params: Params) : GetServerRequest<SendMovedMessagesCommand.Params, Any?>(context, params) {

    constructor(context: Context, mailboxContext: MailboxContext, sender: String, mailIds: List<String>)
            : this(context, Params(mailboxContext, sender, mailIds))

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    class Params(mailboxContext: MailboxContext, @Param(name = "sender") val sender: String, mailIds: List<String>)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        @Param(name = "ids")
        private val ids = mailIds.joinToString(",")
    }
}
