/*
 * A GET request to api/v1/people with the account's login and profile, authorized through the
 * TORNADO API type; onPostExecuteRequest turns its reply into the list.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** The people the account corresponds with, most frequent first (new API): ["Name <email>", ...]. */
@ServerRequestMarker
@UrlPath("api", "v1", "people")
class PeopleSearchCommand(context: Context, mailboxContext: MailboxContext)
    : GetServerRequest<ServerCommandEmailParams, List<String>>(context,
        ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<String> = try {
        // Reads the array under the reply's body key, so {"body":["x","y"]} gives ["x","y"] and an
        // empty array gives an empty list.
        val people = JSONObject(response.body).getJSONArray("body")
        List(people.length()) { people.getString(it) }
    } catch (e: JSONException) {
        // A reply that is not JSON or lacks that array fails the request with the parser's
        // message.
        throw NetworkCommand.PostExecuteException(e.message)
    }
}
