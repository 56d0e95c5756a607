/*
 * Sends the account's login and credentials to the legacy profile endpoint and ignores the reply
 * body, so whether the profile is valid is read only from the command's status, not from its
 * result.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** Asks the server whether the account's profile is still valid (legacy API); the answer is its status. */
@ServerRequestMarker
@UrlPath("cgi-bin", "profile")
class ProfileCheckCommand(context: Context, params: ServerCommandEmailParams)
    : GetServerRequest<ServerCommandEmailParams, Any?>(context, params) {

    /**
     * Always null; the status carries the answer.
     */
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null
}
