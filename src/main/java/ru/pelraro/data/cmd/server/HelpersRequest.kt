/*
 * A server request that turns the "body" array into a map from each helper's index to its enabled
 * flag.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** The account's helpers, the hints the app may show (new API): [{"index", "enabled"}], by index. */
@ServerRequestMarker
@UrlPath("api", "v1", "helpers")
class HelpersRequest(context: Context, params: ServerCommandEmailParams)
    : GetServerRequest<ServerCommandEmailParams, Map<Int, Boolean>>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Map<Int, Boolean> = try {
        val helpers = JSONObject(response.body).getJSONArray("body")
        (0 until helpers.length()).map { helpers.getJSONObject(it) }.associate { it.getInt("index") to it.getBoolean("enabled") }
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }
}
