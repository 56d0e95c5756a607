/*
 * Wraps one RedirectRequest in a mailbox command. Only the to and redirect fields of the send
 * params go into the form, and the request reuses TornadoSendRequest to send it.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.ServerRequestMarker

/** Redirects a letter as it is to other recipients (new API); the result is the request's. */
class RedirectSendCommand(context: Context, mailboxContext: MailboxContext, params: TornadoSendParams) : MailboxCommand() {

    init {
        // Any other fields of the send params are not sent.
        val form = mapOf("to" to params.to, "redirect" to params.redirect)
        addCommand(RedirectRequest(context, TornadoSendRequest.Params(mailboxContext, form)))
    }
}

@ServerRequestMarker
@UrlPath("api", "v1", "messages", "redirect")
class RedirectRequest(context: Context, params: Params) : TornadoSendRequest(context, params)
