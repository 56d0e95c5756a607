/*
 * Legacy counterpart of FolderLoginCommandImpl, with the same parameters and the same handling of
 * 403. It lives under cgi-bin and keeps the default authorization type instead of TORNADO.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.content.FolderLoginParams
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailCommandStatus
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Opens a password-protected folder for the session (legacy API). A wrong password (403) gives
 * ERROR_FOLDER_PASSWORD, an unknown folder NOT_EXIST.
 */
@ServerRequestMarker
@UrlPath("cgi-bin", "folderlogin")
class FolderLoginCommandLegacyImpl(context: Context, params: Params)
    : GetServerRequest<FolderLoginCommandLegacyImpl.Params, Any?>(context, params) {

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    /**
     * Paired with getCustomDelegate, so that this request's errors go through PasswordDelegate.
     */
    override fun isCustomRequest() = true

    override fun getCustomDelegate(): NetworkCommand<Params, Any?>.Delegate = PasswordDelegate()

    private inner class PasswordDelegate : ServerDelegate() {
        // Only 403 maps to ERROR_FOLDER_PASSWORD; ServerDelegate handles any other status as it
        // does for other requests.
        override fun onError(response: NetworkCommand.Response): CommandStatus<*> =
                if (getResponseStatus(response) == 403) MailCommandStatus.ERROR_FOLDER_PASSWORD<Any>() else super.onError(response)
    }

    class Params(mailboxContext: MailboxContext, folderLoginParams: FolderLoginParams)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        /**
         * The password is sent as a plain request parameter next to the folder id.
         */
        @Param(name = "folder")
        private val folder = folderLoginParams.folderId

        @Param(name = "password")
        private val password = folderLoginParams.password
    }
}
