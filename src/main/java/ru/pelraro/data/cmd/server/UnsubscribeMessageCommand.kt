/*
 * Sends the ids of letters to the legacy unsubscribe endpoint in one request, under the account's
 * login and profile. The answer is not read and the result is always null. Unlike the requests
 * above, it does not override the authorization type, so the base request's default applies.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** Unsubscribes the account from the mailing lists that sent the letters. */
@ServerRequestMarker
@UrlPath("cgi-bin", "unsubscribe")
class UnsubscribeMessageCommand(context: Context, params: Params)
    : GetServerRequest<UnsubscribeMessageCommand.Params, Any?>(context, params) {

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    class Params(mailboxContext: MailboxContext, mailIds: Array<String>)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        /**
         * Joined with commas: ["7", "9"] gives "7,9".
         */
        @Param(name = "ids")
        private val ids = mailIds.joinToString(",")
    }
}
