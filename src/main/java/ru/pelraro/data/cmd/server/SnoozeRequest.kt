/*
 * Snooze and unsnooze requests share one base. It uses the new API's authorization, ignores the
 * reply body and replaces the default error handling with a delegate that maps two HTTP statuses
 * to mail-specific ones. Each Params implements RollbackParam, carrying the letter id and the date
 * the letter had before, for use when a refusal has to be undone.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.cmd.reminder.SyncSnoozedMessagesCommandGroup.RollbackParam
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.MailCommandStatus
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerCredentials
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.network.UrlPath

/**
 * A request of the new API about a letter's snooze date (sent in seconds). A date the server
 * doesn't accept (400) gives ERROR_DATE_RANGE, a letter it doesn't have (404) MESSAGE_NOT_EXIST.
 */
internal abstract class SnoozeRequest<P>(context: Context, params: P) : GetServerRequest<P, Any?>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    /**
     * Turning this on makes the request use the delegate below instead of the standard one.
     */
    override fun isCustomRequest() = true

    override fun getCustomDelegate(): NetworkCommand<P, Any?>.Delegate = SnoozeDelegate()

    private inner class SnoozeDelegate : ServerDelegate() {
        // Any other code falls back to the standard handling, so a 500 gets whatever
        // ServerDelegate reports.
        override fun onError(response: NetworkCommand.Response): CommandStatus<*> = when (getResponseStatus(response)) {
            400 -> MailCommandStatus.ERROR_DATE_RANGE<Any>()
            404 -> MailCommandStatus.MESSAGE_NOT_EXIST<Any>()
            else -> super.onError(response)
        }
    }
}

/** Snoozes a letter until the date; the previous date is kept to restore it if the server refuses. */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "snooze")
internal class UpdateSnoozeRequest(context: Context, params: Params) : SnoozeRequest<UpdateSnoozeRequest.Params>(context, params) {

    class Params(login: String, authData: ServerCredentials, @Param(name = "id") override val mailId: String,
                 date: Long, override val prevSnoozeDate: Long) : ServerCommandEmailParams(login, authData), RollbackParam {
        @Param(name = "date")
        private val seconds = date / 1000
    }
}

/** Takes the snooze off a letter; the previous date is kept to restore it if the server refuses. */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "unsnooze")
internal class RemoveSnoozeRequest(context: Context, params: Params) : SnoozeRequest<RemoveSnoozeRequest.Params>(context, params) {

    /**
     * Only the id is sent; the previous date stays in the params.
     */
    class Params(mailboxContext: MailboxContext, @Param(name = "id") override val mailId: String, override val prevSnoozeDate: Long)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getAuthData(mailboxContext)), RollbackParam
}
