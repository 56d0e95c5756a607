/*
 * A server request with no parameters of its own: the profile supplies both the login and the
 * credentials, and the result is always null.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** Ends the account's session on the server (legacy API); its token is no longer accepted. */
@ServerRequestMarker
@UrlPath("cgi-bin", "logout")
class LegacyLogoutCommand(context: Context, profile: MailboxProfile)
    : GetServerRequest<ServerCommandEmailParams, Any?>(context, ServerCommandEmailParams(profile.login, profile)) {

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null
}
