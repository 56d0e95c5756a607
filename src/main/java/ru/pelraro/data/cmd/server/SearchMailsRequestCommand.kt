/*
 * Runs a search through the legacy API with page-based paging. Params sends page, per_page,
 * pagination, the query as q and the dates in seconds, and the reply's messages are parsed into
 * MailMessage objects in order. As in the new-API search, parsing writes the server's total into
 * the shared MailboxSearch, so callers read the count from the search object once the request is
 * done.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.server.parser.MessageParser
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerCredentials
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.util.MessageTextLimits

/**
 * A page of the letters that match a search (legacy API): {"total": n, "messages": [...]}. The
 * total is kept in the search as the number of its results on the server.
 */
@ServerRequestMarker
@UrlPath("cgi-bin", "search")
class SearchMailsRequestCommand(context: Context, params: Params)
    : GetServerRequest<SearchMailsRequestCommand.Params, List<MailMessage>>(context, params) {

    private val snippetLength = MessageTextLimits.from(context).snippetLength

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<MailMessage> = try {
        val json = JSONObject(response.body)
        // Written before the messages are read, so a page whose messages fail to parse still
        // updates the total.
        params.search.serverItemsCount = json.getInt("total")
        val messages = json.getJSONArray("messages")
        val parser = MessageParser(params.login, snippetLength)
        // An empty messages array gives an empty list even when the total is non-zero, for example
        // on a page past the last result.
        List(messages.length()) { parser.parseWrapped(messages.getJSONObject(it)) }
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    class Params(@Param(name = "page") val page: Int,
                 @Param(name = "per_page") val perPage: Int,
                 @Param(name = "pagination") val pagination: Int,
                 val search: MailboxSearch,
                 login: String,
                 credentials: ServerCredentials) : ServerCommandEmailParams(login, credentials) {
        @Param(name = "q")
        private val query = search.searchText
        @Param(name = "date_from")
        private val dateFrom = search.dateFrom?.let { it.time / 1000 }
        /**
         * Milliseconds become seconds by integer division: 90500 ms is sent as 90, and a missing
         * date stays null.
         */
        @Param(name = "date_to")
        private val dateTo = search.dateTo?.let { it.time / 1000 }
    }
}
