/*
 * A move request that differs from MoveMessage only in its URL path and in a target folder fixed
 * to the inbox.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.ServerRequestMarker

/** Tells the server that letters are not spam: they go back to the inbox. */
@ServerRequestMarker
@UrlPath("cgi-bin", "nospam")
class NoSpam(context: Context, params: Params) : MoveMessage(context, params) {

    /**
     * Callers give no folder; the inbox id is always passed up.
     */
    class Params(mailboxContext: MailboxContext, mailIds: Array<String>)
        : MoveMessage.Params(mailboxContext, MailBoxFolder.FOLDER_ID_INBOX, mailIds)
}
