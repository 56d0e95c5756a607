/*
 * A server request that sends the query as "q" and reads the top-level "suggests" array into a
 * list of strings. Unlike GetSuggestionsCommand, the array is not nested under "body".
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerCredentials
import ru.pelraro.serverapi.ServerRequestMarker

/** What the server suggests to search for, given the start of a query (legacy API): {"suggests": [...]}. */
@ServerRequestMarker
@UrlPath("cgi-bin", "suggest")
class LegacyGetSuggestionsCommand(context: Context, params: Params)
    : GetServerRequest<LegacyGetSuggestionsCommand.Params, List<String>>(context, params) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<String> = try {
        val suggests = JSONObject(response.body).getJSONArray("suggests")
        List(suggests.length()) { suggests.getString(it) }
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    /**
     * Takes the login and credentials directly instead of a mailbox context.
     */
    class Params(@Param(name = "q") val query: String, login: String, credentials: ServerCredentials)
        : ServerCommandEmailParams(login, credentials)
}
