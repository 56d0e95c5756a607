/*
 * Params carries the login, and onPostExecuteRequest reads all three fields of the JSON body into
 * Result. Any missing or mistyped field fails the whole parse rather than giving a partial Result.
 */
package ru.pelraro.auth.request

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.serverapi.ServerRequestParams

/**
 * Asks the server whether an account can sign in by push and how it confirms:
 * `{"available": <bool>, "enabled": <bool>, "auth_type": "password" | "sms"}`.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "auth", "push", "info")
class PushAuthInfoRequest(context: Context, params: Params) :
        GetServerRequest<PushAuthInfoRequest.Params, PushAuthInfoRequest.Result>(context, params) {

    class Params(login: String) : ServerRequestParams(login, null)

    /**
     * isAvailable and isEnabled are read separately; this class does not combine them.
     */
    class Result(val isAvailable: Boolean, val isEnabled: Boolean, val authType: AuthType)

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Result {
        try {
            val json = JSONObject(response.getBody())
            return Result(json.getBoolean("available"), json.getBoolean("enabled"),
                    AuthType.valueOf(json.getString("auth_type").toUpperCase()))
        } catch (e: JSONException) {
            throw NetworkCommand.PostExecuteException(e.message)
        } catch (e: IllegalArgumentException) {
            throw NetworkCommand.PostExecuteException(e.message)
        }
    }
}
