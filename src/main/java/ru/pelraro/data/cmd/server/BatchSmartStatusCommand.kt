/*
 * A server request that asks for several containers at once and flattens their item arrays into
 * one array for MailThreadsParser. Params encodes the container list as a single JSON string
 * parameter. The parser is built for each response, with the login from params and a snippet
 * length read once at construction. The two subclasses change only the URL path and reuse the
 * parent's params and parsing.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.server.parser.MailThreadsParser
import ru.pelraro.logic.cmd.LoadMailsParams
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
 * Pages of several containers in one request (new API): [{"id", "items"}] for the containers
 * asked for, as [{"id", "offset", "limit"}]. The "smart" list of a folder holds its letters, and
 * the inbox's also the folders it shows as meta threads. The items of all containers make one
 * result, in order.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "status", "smart")
open class BatchSmartStatusCommand<ID>(context: Context, params: Params<ID>)
    : GetServerRequest<BatchSmartStatusCommand.Params<ID>, MailThreadsParser.ThreadsResult>(context, params) {

    /**
     * Read from the context when the command is created, not for each response.
     */
    private val snippetLength = MessageTextLimits.from(context).snippetLength

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): MailThreadsParser.ThreadsResult = try {
        // The reply nests the containers under "body"; a container's id is not read, only its
        // "items".
        val containers = JSONObject(response.body).getJSONArray("body")
        val items = JSONArray()
        for (i in 0 until containers.length()) {
            val containerItems = containers.getJSONObject(i).getJSONArray("items")
            for (j in 0 until containerItems.length()) {
                // Items are appended in container order, then in item order, so
                // [{"items":[a,b]},{"items":[c]}] gives [a,b,c]. A container without "items"
                // throws, which fails the whole result.
                items.put(containerItems.get(j))
            }
        }
        MailThreadsParser(params.login, snippetLength).parse(items)
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    class Params<ID>(loadParams: LoadMailsParams<ID>,
                     containers: List<ContainerParams<ID>>,
                     @Param(name = "avatar_size") val avatarSize: Int,
                     initiator: RequestInitiator)
        : ServerCommandEmailParams(loadParams.account, MailboxContextUtil.getProfile(loadParams.mailboxContext)) {

        @Param(name = "containers")
        private val containers = JSONArray(containers.map {
            JSONObject().put("id", it.containerId).put("offset", it.offset).put("limit", it.limit)
        }).toString()

        @Param(name = "initiator")
        private val initiator = initiator.name.toLowerCase()

        class ContainerParams<ID>(val containerId: ID, val offset: Int, val limit: Int)
    }
}

/** The threads of folders, and the inbox's meta threads (new API). */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "status", "threads")
class BatchThreadsStatusCommand(context: Context, params: Params<Long>) : BatchSmartStatusCommand<Long>(context, params)

/** Every letter of folders, threads or not, each with its snippet (new API). */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "status", "messages")
class BatchThreadMessagesStatusCommand(context: Context, params: Params<Long>) : BatchSmartStatusCommand<Long>(context, params)
