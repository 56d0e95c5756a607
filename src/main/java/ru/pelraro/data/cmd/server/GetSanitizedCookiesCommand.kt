/*
 * A server request that sends a page name and the stored cookies as one string, and reads back a
 * list of cookie strings from "body"."cookies". The constructor builds the Params itself from the
 * context, the page and the cookies.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.MailCookie
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Asks the new API for the cookies a web page of the account may be opened with, given the ones
 * kept so far: {"cookies": [Set-Cookie values]}.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "cookies", "sanitize")
class GetSanitizedCookiesCommand(context: Context, mailboxContext: MailboxContext, page: String, cookies: List<MailCookie>)
    : GetServerRequest<GetSanitizedCookiesCommand.Params, GetSanitizedCookiesCommand.Result>(context, Params(mailboxContext, page, cookies)) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Result {
        try {
            val cookies = JSONObject(response.body).getJSONObject("body").getJSONArray("cookies")
            // The strings are kept as the server sent them and in the same order; they are not
            // parsed into MailCookie.
            return Result(List(cookies.length()) { cookies.getString(it) })
        } catch (e: JSONException) {
            throw NetworkCommand.PostExecuteException(e.message)
        }
    }

    class Params(mailboxContext: MailboxContext, @Param(name = "page") val page: String, cookies: List<MailCookie>)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getAuthData(mailboxContext)) {
        @Param(name = "cookies")
        private val cookies: String = cookies.joinToString("; ") { it.toPairString() }
    }

    class Result(val cookies: List<String>)
}
