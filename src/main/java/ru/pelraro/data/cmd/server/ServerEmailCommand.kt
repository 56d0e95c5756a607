/*
 * Asks the legacy API for the account's address and returns the email string from the reply as it
 * is.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** The address of the account as the server knows it (legacy API): {"email"}. */
@ServerRequestMarker
@UrlPath("cgi-bin", "email")
class ServerEmailCommand(context: Context, params: ServerCommandEmailParams)
    : GetServerRequest<ServerCommandEmailParams, String>(context, params) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): String = try {
        // A missing key throws and becomes PostExecuteException; getString coerces a non-string
        // value to text.
        JSONObject(response.body).getString("email")
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }
}
