/*
 * A GET to the legacy address book endpoint. The login and profile come from the mailbox context,
 * and the email and name are sent as request parameters through @Param.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** Adds a correspondent to the account's address book (legacy API). */
@ServerRequestMarker
@UrlPath("cgi-bin", "addcontact")
class AddContactRequest(context: Context, params: Params) : GetServerRequest<AddContactRequest.Params, Any?>(context, params) {

    /**
     * The answer's body is never read, and the result is always null.
     */
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    class Params(mailboxContext: MailboxContext, @Param(name = "email") val email: String, @Param(name = "name") val name: String)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))
}
