/*
 * A GET to the legacy settings endpoint, authorized with the mailbox context's login and profile.
 * Reading the answer also stores the threads preference for that profile.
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
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity

/**
 * The account's settings kept on the server (legacy API): {"threads": bool}; the account's letters
 * are shown in threads as the server says.
 */
@ServerRequestMarker
@UrlPath("cgi-bin", "settings")
class MailboxSettingsRequest(context: Context, private val mailboxContext: MailboxContext)
    : GetServerRequest<ServerCommandEmailParams, Any?>(context,
        ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? {
        try {
            val threads = JSONObject(response.body).getBoolean("threads")
            // The preference is written while the answer is parsed, before the command returns.
            ThreadPreferenceActivity.setThreadsEnabled(context, mailboxContext.profile, threads)
        } catch (e: JSONException) {
            // A missing or non-boolean threads value fails the command and leaves the stored
            // preference unchanged.
            throw NetworkCommand.PostExecuteException(e.message)
        }
        // The result is always null. The preference is the only output.
        return null
    }
}
