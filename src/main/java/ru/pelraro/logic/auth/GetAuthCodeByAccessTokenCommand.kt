/*
 * Sends a GET that carries the client id, the login and the account's cached access token, and
 * turns the JSON answer into the bare code string. appendAuthParams adds the login and the token
 * to the query. onPostExecuteRequest reads the answer after the base request has run.
 */
package ru.pelraro.logic.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.net.Uri
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.serverapi.ServerRequestParams

/**
 * Trades an account's OAuth access token for an authorization code for an SDK client:
 * `{"code": "..."}`.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "oauth", "code")
class GetAuthCodeByAccessTokenCommand(context: Context, params: Params) :
        GetServerRequest<GetAuthCodeByAccessTokenCommand.Params, String>(context, params) {

    class Params(clientId: String?, login: String?) : ServerRequestParams(login, null) {
        @Param(name = "client_id")
        private val clientId: String? = clientId
    }

    override fun appendAuthParams(builder: Uri.Builder) {
        // Without a login nothing is added, so the request goes out with neither login nor token.
        val login = params.login ?: return
        builder.appendQueryParameter("login", login)
        // peekAuthToken only reads a token that AccountManager already holds and never prompts or
        // fetches one. When none is cached, only the login is sent.
        AccountManager.get(context).peekAuthToken(Account(login, "com.my.mail"), "ru.pelraro.oauth2.access")?.let {
            builder.appendQueryParameter("access_token", it)
        }
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): String {
        try {
            return JSONObject(response.getBody()).getString("code")
        } catch (e: JSONException) {
            // A body that is not JSON, or that lacks a code string, becomes the network command's
            // own failure type instead of a JSONException.
            throw NetworkCommand.PostExecuteException(e.message)
        }
    }
}
