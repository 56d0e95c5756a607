/*
 * Fetches offline bonus promos for the mailbox's login and profile and returns the response's
 * "data" array as JSON text. The host provider swaps in only the base URL and passes user agent,
 * platform parameters and signing to the default provider. Auth parameters are added only for one
 * authorization API type. After the request runs, CustomDelegate reads a status from the body and
 * BonusResponseProcessor maps a 401 to an unauthorized result. onPostExecuteRequest then extracts
 * the payload.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import android.net.Uri
import android.net.Uri.Builder
import android.preference.PreferenceManager
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.auth.AuthenticatorConfig
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.HostProvider
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.ResponseCallback
import ru.pelraro.network.ResponseProcessor
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandParams
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.serverapi.ServerResponseProcessor
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@ServerRequestMarker
@LogConfig(logTag = "BonusRequestCommand", logLevel = Level.D)
class BonusRequestCommand(context: Context, mailboxContext: MailboxContext) : GetServerRequest<ServerCommandParams, String>(context, ServerCommandParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))) {
    override fun onPostExecuteRequest(response: NetworkCommand.Response): String? {
        return this.extractDataJson(response)
    }

    // Sends the request to the offline promos endpoint (the "rewards_url" preference where it is set);
    // everything else goes through the default provider.
    override fun getHostProvider(): HostProvider {
        // The default provider is captured here so the anonymous provider below can pass every
        // call except getUrlBuilder to it.
        val hostProvider = super.getHostProvider()
        return object : HostProvider {
            override fun getUrlBuilder(): Builder {
                // The fallback URL is used only when the "rewards_url" preference is unset.
                val uri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(context).getString("rewards_url", "https://rewards.example/api/offline/promos.main"))
                // Only scheme, authority and path are copied from the URI, so any query or
                // fragment in it is dropped and parameters are added later by the command.
                return Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).encodedPath(uri.getPath())
            }

            override fun getUserAgent(): String? {
                return hostProvider.getUserAgent()
            }

            override fun getPlatformSpecificParams(builder: Builder?) {
                hostProvider.getPlatformSpecificParams(builder)
            }

            override fun sign(builder: Builder?, type: HostProvider.SignType?) {
                hostProvider.sign(builder, type)
            }
        }
    }

    override fun appendAuthParams(builder: Builder?) {
        // For any other authorization API type the request goes out with no auth parameters at
        // all.
        if (getAuthorizationApiType() == MailAuthorizationApiType.TORNADO) {
            super.appendAuthParams(builder)
        }
    }

    protected fun extractDataJson(resp: NetworkCommand.Response): String {
        // The body must be a JSON object with a "data" array; otherwise org.json throws
        // JSONException. For example, {"data":[1,2]} yields "[1,2]".
        return JSONObject(resp.getBody()).getJSONArray("data").toString()
    }

    override fun getResponseProcessor(response: NetworkCommand.Response?, callback: ResponseCallback?, customDelegate: NetworkCommand<ServerCommandParams, String>.Delegate): ResponseProcessor {
        // The delegate goes to the base processor and is also kept, so the 401 branch can call
        // onUnauthorized on it.
        return BonusResponseProcessor(customDelegate, response, response, customDelegate)
    }

    override fun getCustomDelegate(): NetworkCommand<ServerCommandParams, String>.Delegate {
        return CustomDelegate()
    }

    override fun isCustomRequest(): Boolean {
        return true
    }

    override fun getLoggerParamName(): String {
        return "bonus_offline"
    }

    private class BonusResponseProcessor(private val customDelegate: NetworkCommand<ServerCommandParams, String>.Delegate, private val response: NetworkCommand.Response?, resp: NetworkCommand.Response?, delegate: NetworkCommand<ServerCommandParams, String>.Delegate) : ServerResponseProcessor(resp, delegate) {
        override fun processResponse(responseStatus: Int): CommandStatus<*> {
            // Every status other than 401 gets the standard server processing.
            return if (responseStatus != 401) {
                super.processResponse(responseStatus)
            } else {
                // Unauthorized: report which kind of credentials has to be refreshed
                val config = AuthenticatorConfig.getInstance()
                // The CommandStatus returned by onUnauthorized becomes this request's result, with
                // "token" under OAuth and "user" otherwise.
                val kind = if (config.isOAuthEnabled()) "token" else "user"
                customDelegate.onUnauthorized(kind)
            }
        }
    }

    private inner class CustomDelegate : ServerDelegate() {
        protected override fun getResponseStatusImpl(body: String?): String? {
            // "-1" stays only when the body cannot be parsed as a JSON object. A parsed body
            // without "status" gives "200": {"data":[]} yields "200", and {"status":403} yields
            // "403".
            var status = "-1"
            try {
                status = JSONObject(body).optInt("status", 200).toString()
            } catch (ignored: JSONException) {
            }
            return status
        }

        override fun onError(response: NetworkCommand.Response?): CommandStatus<*> {
            // With a response, the error carries its HTTP status code. With no response, the base
            // class handles the error.
            return if (response != null) CommandStatus.ERROR_WITH_STATUS_CODE(response.getStatusCode()) else super.onError(response)
        }
    }

    companion object Companion {
    }

}
