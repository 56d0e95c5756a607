/*
 * A server request that sends the query as "query" and reads the reply's "body" array into a list
 * of strings, kept in server order.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** What the server suggests to search for, given the start of a query (new API): a list of strings. */
@ServerRequestMarker
@UrlPath("api", "v1", "search", "suggests")
class GetSuggestionsCommand(context: Context, params: Params)
    : GetServerRequest<GetSuggestionsCommand.Params, List<String>>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<String> = try {
        val suggests = JSONObject(response.body).getJSONArray("body")
        // An empty array gives an empty list; a reply without "body" throws and becomes a
        // PostExecuteException.
        List(suggests.length()) { suggests.getString(it) }
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    /**
     * The login and profile come from the mailbox context, and the query is sent unchanged.
     */
    class Params(mailboxContext: MailboxContext, @Param(name = "query") val query: String)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))
}
