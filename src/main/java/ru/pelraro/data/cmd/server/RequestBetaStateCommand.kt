/*
 * Fetches the current beta build and its expiry with no account, since ServerRequestParams carries
 * a null login and null credentials, and turns the reply into a BetaState.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.betastate.BetaState
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.serverapi.ServerRequestParams

/**
 * Asks the server which beta build is current and when it expires:
 * `{"build": <number>, "expired_date": <seconds>}`.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "beta", "state")
class RequestBetaStateCommand(context: Context) :
        GetServerRequest<ServerRequestParams, BetaState>(context, ServerRequestParams(null, null)) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): BetaState {
        try {
            val json = JSONObject(response.getBody())
            // Both keys are required: a missing key or a non-number value throws and becomes
            // PostExecuteException. The expiry is passed on in the seconds the server sent,
            // unconverted.
            return BetaState(json.getInt("build"), json.getLong("expired_date"))
        } catch (e: JSONException) {
            throw NetworkCommand.PostExecuteException(e.message)
        }
    }
}
