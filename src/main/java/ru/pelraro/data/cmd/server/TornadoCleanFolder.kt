/*
 * Asks the new API to empty the given folders in a single request, sending their ids under the
 * account's login and profile. The answer body is ignored and the result is always null.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/** Deletes every letter of the folders (new API); an unknown folder gives NOT_EXIST. */
@ServerRequestMarker
@UrlPath("api", "v1", "folders", "clear")
class TornadoCleanFolder(context: Context, params: Params) : GetServerRequest<TornadoCleanFolder.Params, Any?>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    class Params(mailboxContext: MailboxContext, folderIds: LongArray)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        /**
         * The LongArray ids are joined with commas: [5, 12] gives "5,12", and an empty array sends
         * an empty value.
         */
        @Param(name = "folders")
        private val folders = folderIds.joinToString(",")
    }
}
