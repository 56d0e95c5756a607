/*
 * A GET to the legacy address book endpoint, authorized with the login and profile taken from the
 * mailbox context. The JSON answer is turned into the raw entry strings.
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
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** The account's address book (legacy API): {"contacts": ["Name <email>", ...]}. */
@ServerRequestMarker
@UrlPath("cgi-bin", "contacts")
class ContactsRequest(context: Context, mailboxContext: MailboxContext)
    : GetServerRequest<ServerCommandEmailParams, List<String>>(context,
        ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<String> = try {
        // The body must be a JSON object with a contacts array. An empty array gives an empty
        // list, and entries keep the server's order and text unparsed.
        val contacts = JSONObject(response.body).getJSONArray("contacts")
        List(contacts.length()) { contacts.getString(it) }
    } catch (e: JSONException) {
        // Any JSON error becomes the network command's failure type, so the command fails instead
        // of throwing a JSONException.
        throw NetworkCommand.PostExecuteException(e.message)
    }
}
