/*
 * Loads one page of a folder's letters through the legacy API. Params turns the load parameters
 * into folder, offset, limit, avatar size and initiator query parameters, and the reply's messages
 * array is parsed into MailMessage objects. The parse step is open, so a subclass can read other
 * keys or return another type from the same reply. JSON errors from either step surface as
 * PostExecuteException.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.server.parser.MessageParser
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.util.MessageTextLimits

/** A page of the letters of a folder (legacy API): {"messages": [...]}, newest first. */
@ServerRequestMarker
@UrlPath("cgi-bin", "msglist")
open class MessagesStatusCommand(context: Context, params: Params)
    : GetServerRequest<MessagesStatusCommand.Params, Any>(context, params) {

    private val snippetLength = MessageTextLimits.from(context).snippetLength

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any = try {
        // The login of the params is passed as the account that the parser ties each letter to.
        parse(JSONObject(response.body), params.login, snippetLength)
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    protected open fun parse(json: JSONObject, account: String, snippetLength: Int): Any {
        val messages = json.getJSONArray("messages")
        val parser = MessageParser(account, snippetLength)
        // Letters keep the array's order; an empty array gives an empty list, and one element that
        // is not an object throws JSONException, which fails the whole page.
        return List<MailMessage>(messages.length()) { parser.parseWrapped(messages.getJSONObject(it)) }
    }

    open class Params(loadParams: LoadMailsParams<Long>, @Param(name = "avatar_size") val avatarSize: Int, initiator: RequestInitiator)
        : ServerCommandEmailParams(loadParams.account, MailboxContextUtil.getProfile(loadParams.mailboxContext)) {
        @Param(name = "folder")
        private val folder = loadParams.containerId

        @Param(name = "offset")
        private val offset = loadParams.offset

        @Param(name = "limit")
        private val limit = loadParams.limit

        @Param(name = "initiator")
        private val initiator = initiator.name.toLowerCase()
    }
}
