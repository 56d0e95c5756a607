/*
 * A server request that carries only the login and credentials and always returns null; success or
 * failure shows only in the command status.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerCredentials
import ru.pelraro.serverapi.ServerRequestMarker

/** Closes the password-protected folders that the session had opened (legacy API). */
@ServerRequestMarker
@UrlPath("cgi-bin", "folderlogout")
class FoldersLogoutLegacyCommand(context: Context, params: Params)
    : GetServerRequest<FoldersLogoutLegacyCommand.Params, Any?>(context, params) {

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    class Params(login: String, credentials: ServerCredentials) : ServerCommandEmailParams(login, credentials)
}
