/*
 * Runs a mailbox search through the new API as a GET request whose query parameters come from the
 * annotated fields of Params, then parses the reply into threads. The search object in the params
 * is shared state: parsing writes the server's total into it, so the caller reads the total from
 * the same MailboxSearch after the request finishes. JSON that lacks an expected key ends the
 * request with a PostExecuteException.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.server.parser.MailThreadsParser
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.util.MessageTextLimits

/**
 * The letters that match a search, results start to end (new API): {"total", "items"}, the items
 * as the thread lists give them. The total is kept in the search.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "search")
class MessagesSearchCommand(context: Context, params: Params)
    : GetServerRequest<MessagesSearchCommand.Params, MailThreadsParser.ThreadsResult>(context, params) {

    /**
     * Read once at construction and given to every parser, so all snippets of one page are cut to
     * the same length.
     */
    private val snippetLength = MessageTextLimits.from(context).snippetLength

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): MailThreadsParser.ThreadsResult = try {
        val body = JSONObject(response.body).getJSONObject("body")
        // Stored before the items are parsed, so the total is kept even if parsing the items then
        // fails.
        params.search.serverItemsCount = body.getInt("total")
        MailThreadsParser(params.login, snippetLength).parse(body.getJSONArray("items"))
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    /**
     * The search object is held by reference and is not sent itself; only its text and dates go
     * out, through the fields below.
     */
    class Params(mailboxContext: MailboxContext,
                 val search: MailboxSearch,
                 @Param(name = "start") val start: Int,
                 @Param(name = "end") val end: Int,
                 @Param(name = "pagination") val pagination: Int)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        @Param(name = "query")
        private val query = search.searchText
        @Param(name = "date_from")
        private val dateFrom = search.dateFrom?.let { it.time / 1000 }
        /**
         * Dates are sent in whole seconds by integer division: 90500 ms becomes 90, and a null
         * date leaves the parameter null.
         */
        @Param(name = "date_to")
        private val dateTo = search.dateTo?.let { it.time / 1000 }
    }
}
