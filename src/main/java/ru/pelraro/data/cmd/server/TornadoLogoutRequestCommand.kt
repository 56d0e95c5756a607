/*
 * Sends a refresh token to the new API's OAuth logout. It carries no login or profile, only the
 * token, and its result is always null.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.serverapi.ServerRequestParams

/** Revokes the account's OAuth refresh token (new API); an unknown or missing token is an error. */
@ServerRequestMarker
@UrlPath("api", "v1", "oauth", "logout")
class TornadoLogoutRequestCommand(context: Context, params: Params)
    : GetServerRequest<TornadoLogoutRequestCommand.Params, Any?>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    /**
     * The base params get null for both login and profile. The nullable token is passed through as
     * "refresh_token".
     */
    class Params(@Param(name = "refresh_token") val refreshToken: String?) : ServerRequestParams(null, null)
}
