/*
 * A server request for one letter that builds a MailMessageContent from the JSON reply field by
 * field, then fills its attachment lists and smart replies. The id is set first because
 * parseAttach links each attachment to the content and SmartReply takes content.id. Params adds
 * the initiator and a smart_replies flag taken from the configuration. Any JSONException, whether
 * from a missing required key or from bad JSON, becomes a PostExecuteException.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.config.Configuration
import ru.pelraro.data.cmd.server.parser.AttachCloudParser
import ru.pelraro.data.cmd.server.parser.AttachCloudStockParser
import ru.pelraro.data.cmd.server.parser.MetaTaxiParser
import ru.pelraro.logic.content.MetaTaxi
import ru.pelraro.data.entities.Attach
import ru.pelraro.data.entities.AttachCloud
import ru.pelraro.data.entities.AttachCloudStock
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.SmartReply
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.utils.JsonMerger

/**
 * The content of a letter (legacy API): {"id", "body", "dkim", "from", "date" (seconds), "metas": [...], "attaches": [...],
 * "smart_replies": [...]}; of the metas, the content keeps the taxi reservation;
 * attachments are files of the letter ("attach", the default type) or of the cloud ("cloud",
 * "cloud_stock"). Smart replies come only when the configuration asks for them.
 */
@ServerRequestMarker
@UrlPath("cgi-bin", "readmsg")
class MailMessageRequestCommand(context: Context, params: Params)
    : GetServerRequest<MailMessageRequestCommand.Params, MailMessageContent>(context, params) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): MailMessageContent = try {
        val json = JSONObject(response.body)
        val content = MailMessageContent()
        content.id = json.getString("id")
        content.accountName = params.login
        content.body = json.getString("body")
        content.dkim = MailMessageContent.Dkim.from(json.optString("dkim"))
        // Seconds become milliseconds, so 1500000000 becomes 1500000000000; a missing date gives
        // 0.
        content.sendDate = json.optLong("date") * 1000
        // A missing metas array is parsed as an empty one; the content takes the first non-null
        // element the parser returns, or null if there is none.
        content.taxiMeta = MetaTaxiParser().parseArray(json.optJSONArray("metas") ?: JSONArray()).firstOrNull { it != null } as MetaTaxi?
        content.from = JsonMerger.optString(json, "from", null)
        // A missing attaches array is treated as empty, so all three attachment lists stay empty.
        val attaches = json.optJSONArray("attaches") ?: JSONArray()
        for (i in 0 until attaches.length()) {
            val attach = attaches.getJSONObject(i)
            // An entry without "type" counts as "attach"; entries of any other type are left to
            // the cloud parsers.
            if (JsonMerger.optString(attach, "type", "attach") == "attach") {
                content.attaches.add(parseAttach(attach, content))
            }
        }
        @Suppress("UNCHECKED_CAST")
        content.attachesCloud.addAll(AttachCloudParser(context, content).parseArray(attaches) as List<AttachCloud>)
        @Suppress("UNCHECKED_CAST")
        content.attachesCloudStock.addAll(AttachCloudStockParser(context, content).parseArray(attaches) as List<AttachCloudStock>)
        val replies = json.optJSONArray("smart_replies") ?: JSONArray()
        for (i in 0 until replies.length()) {
            // Each reply string becomes a SmartReply tagged with the login and the letter id; a
            // missing array means no replies.
            content.smartReplies.add(SmartReply(params.login, content.id, replies.getString(i)))
        }
        content
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    /** {"id", "name", "content_type", "size", "preview"}; only pictures have a preview. */
    private fun parseAttach(json: JSONObject, content: MailMessageContent) = Attach().apply {
        // id and name are required, so a missing one fails the whole letter.
        attachId = json.getString("id")
        name = json.getString("name")
        contentType = JsonMerger.optString(json, "content_type", null)
        // A missing size gives 0.
        size = json.optLong("size")
        previewUrl = JsonMerger.optString(json, "preview", null)
        setMessageContent(content)
    }

    class Params(mailboxContext: MailboxContext, @Param(name = "id") val mailId: String, initiator: RequestInitiator,
                 config: Configuration.MailMessageConfig)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)) {
        @Param(name = "initiator")
        private val initiator = initiator.name.toLowerCase()

        @Param(name = "smart_replies")
        private val smartReplies = if (config.isSmartRepliesEnabled) 1 else 0
    }
}
