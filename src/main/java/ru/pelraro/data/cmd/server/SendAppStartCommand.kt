/*
 * Sends one request with no login or credentials to report an app start. The reply body is ignored
 * and the result is always null, so only the status tells whether the request reached the server.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.serverapi.ServerRequestParams

/**
 * Tells the server that the app was started; the answer carries nothing.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "stat", "app_start")
class SendAppStartCommand(context: Context) :
        GetServerRequest<ServerRequestParams, Any?>(context, ServerRequestParams(null, null)) {

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null
}
