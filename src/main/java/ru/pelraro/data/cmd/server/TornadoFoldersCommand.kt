/*
 * Fetches the account's folder list from the new API. Each JSON entry of the response's "body"
 * array becomes a MailBoxFolder stamped with the login the request was made for.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * The account's folders (new API): [{"id", "name", "parent", "unread", "total", "restricted"}].
 */
@ServerRequestMarker
@UrlPath("api", "v1", "folders")
class TornadoFoldersCommand(context: Context, params: ServerCommandEmailParams)
    : GetServerRequest<ServerCommandEmailParams, List<MailBoxFolder>>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<MailBoxFolder> = try {
        // The list sits under "body", not at the root of the response, and the server's order is
        // kept.
        val folders = JSONObject(response.body).getJSONArray("body")
        List(folders.length()) {
            val json = folders.getJSONObject(it)
            MailBoxFolder().apply {
                id = json.getLong("id")
                accountName = params.login
                name = json.getString("name")
                // id, parent, unread, total and restricted are all read with getters that throw,
                // so one folder missing a field fails the whole list instead of being skipped.
                parentId = json.getLong("parent")
                unreadCount = json.getInt("unread")
                messagesCount = json.getInt("total")
                isAccessRestricted = json.getBoolean("restricted")
            }
        }
    } catch (e: JSONException) {
        // Any JSON fault becomes a PostExecuteException carrying the parser's message, so no
        // partial list is ever returned.
        throw NetworkCommand.PostExecuteException(e.message)
    }
}
