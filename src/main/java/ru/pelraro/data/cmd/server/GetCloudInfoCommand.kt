/*
 * A server request whose params are built from the mailbox context's login and auth data. The
 * reply object "body" becomes a UserMailCloudInfo for that login.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** Asks the new API about the account's mail cloud: {"enabled", "used", "total"} (bytes). */
@ServerRequestMarker
@UrlPath("api", "v1", "cloud", "quota")
class GetCloudInfoCommand(context: Context, mailboxContext: MailboxContext)
    : GetServerRequest<ServerCommandEmailParams, UserMailCloudInfo>(context,
        ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getAuthData(mailboxContext))) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): UserMailCloudInfo {
        try {
            // All three keys are required; a missing one throws and is reported as a
            // PostExecuteException.
            val body = JSONObject(response.body).getJSONObject("body")
            // The second constructor argument gets the negation of "enabled", so true in the reply
            // passes false.
            return UserMailCloudInfo(params.login, !body.getBoolean("enabled"), body.getLong("used"), body.getLong("total"))
        } catch (e: JSONException) {
            throw NetworkCommand.PostExecuteException(e.message)
        }
    }
}
