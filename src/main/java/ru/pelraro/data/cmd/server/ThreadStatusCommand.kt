/*
 * Reads one page of a folder's threads from the legacy API. It reuses MessagesStatusCommand's
 * request and replaces only how the answer is turned into MailThread objects.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONObject
import ru.pelraro.data.cmd.server.parser.ThreadParser
import ru.pelraro.data.entities.MailThread
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.ServerRequestMarker

/** A page of the threads of a folder (legacy API): {"threads": [...]}, latest first. */
@ServerRequestMarker
@UrlPath("cgi-bin", "threadlist")
class ThreadStatusCommand(context: Context, params: Params) : MessagesStatusCommand(context, params) {

    /**
     * Ignores snippetLength and keeps the array's order. A missing "threads" array or a malformed
     * thread throws JSONException out of parse.
     */
    override fun parse(json: JSONObject, account: String, snippetLength: Int): Any {
        val threads = json.getJSONArray("threads")
        val parser = ThreadParser(account)
        return List<MailThread>(threads.length()) { parser.parseThread(threads.getJSONObject(it)) }
    }
}
