/*
 * Groups the new-API requests that relocate letters. The base class fixes the TORNADO
 * authorization type and a null result, and its Params carry the account's login and profile plus
 * the letter ids. Each concrete subclass only picks the URL path, and the folder move adds a
 * target folder parameter. The response body is never read by any of them.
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

/** A request of the new API that moves letters: to a folder, to spam, or out of it. */
abstract class TornadoBaseMoveMessage(context: Context, params: Params)
    : GetServerRequest<TornadoBaseMoveMessage.Params, Any?>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    /**
     * The body is not parsed, so the result is always null.
     */
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    open class Params(mailboxContext: MailboxContext, mailIds: Array<String>)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        /**
         * Sent as one comma-joined parameter: ["a1", "b2"] gives "a1,b2", and an empty array gives
         * an empty string.
         */
        @Param(name = "ids")
        private val ids = mailIds.joinToString(",")
    }
}

/** Moves letters to a folder (new API). */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "move")
abstract class TornadoMoveMessage(context: Context, params: Params) : TornadoBaseMoveMessage(context, params) {

    /**
     * folderId goes out as the "folder" parameter beside the inherited "ids".
     */
    class Params(mailboxContext: MailboxContext, @Param(name = "folder") val folderId: Long, mailIds: Array<String>)
        : TornadoBaseMoveMessage.Params(mailboxContext, mailIds)
}

/**
 * TornadoMoveMessage is abstract, so this empty subclass is the one that can be constructed.
 */
class TornadoMoveMessageCommand(context: Context, params: TornadoMoveMessage.Params) : TornadoMoveMessage(context, params)

/** Reports letters as spam (new API). */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "spam")
class TornadoSpamCommand(context: Context, params: Params) : TornadoBaseMoveMessage(context, params)

/** Tells the server that letters are not spam (new API). */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "unspam")
class TornadoNoSpamCommand(context: Context, params: Params) : TornadoBaseMoveMessage(context, params)
