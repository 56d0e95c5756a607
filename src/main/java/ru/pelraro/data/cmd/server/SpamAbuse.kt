/*
 * A move request that differs from MoveMessage only in its URL path and in a fixed target folder
 * id.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.ServerRequestMarker

/** Reports letters as spam: the server moves them to the spam folder (950). */
@ServerRequestMarker
@UrlPath("cgi-bin", "spamabuse")
class SpamAbuse(context: Context, params: Params) : MoveMessage(context, params) {

    /**
     * Callers pass no folder; the id 950 always goes as the folder parameter.
     */
    class Params(mailboxContext: MailboxContext, mailIds: Array<String>) : MoveMessage.Params(mailboxContext, 950L, mailIds)
}
