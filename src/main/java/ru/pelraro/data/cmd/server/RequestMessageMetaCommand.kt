/*
 * Fetches a letter's metas by its id through the new API and returns the body array serialized
 * back to JSON text, leaving its parsing to the caller. The status field of the reply is not
 * checked here.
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

/**
 * The metas of a letter, its payment data among them (new API): {"status", "body": [{"@type", ...}]};
 * the result is the body's array as text.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "meta")
class RequestMessageMetaCommand(context: Context, params: Params)
    : GetServerRequest<RequestMessageMetaCommand.Params, String>(context, params) {

    /**
     * Uses the new API's authorization, like the other new-API requests in this package.
     */
    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): String = try {
        // A body that is absent or is an object instead of an array throws JSONException and fails
        // the request; an empty array gives the text [].
        JSONObject(response.body).getJSONArray("body").toString()
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    class Params(mailboxContext: MailboxContext, @Param(name = "id") val messageId: String)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))
}
