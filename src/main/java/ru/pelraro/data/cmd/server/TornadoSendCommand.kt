/*
 * Sends a letter through the new API as a chain of sub-commands that the MailboxCommand base runs
 * in turn: one upload per attachment, then one send, draft or schedule request, then optionally a
 * dependent command. TornadoSendCommand keeps the state those steps share, namely the uploaded
 * file ids and the running byte count. onExecuteCommand is the hook where each finished step
 * decides what is queued next, so the letter request is built only once every upload id is known.
 * TornadoSendRequest and its subclasses share one URL-encoded form body and read the created id
 * from the answer; UploadAttachRequest replaces only the form.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import android.util.Base64
import java.io.File
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.attach.AttachProgress
import ru.pelraro.data.entities.AttachPersistInfo
import ru.pelraro.logic.cmd.DelayResolver
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Sends a letter by the new API as its request strategy says: now, as a draft, or at its send date.
 * The letter's files go first, one upload each, the progress told after each; then, once the delay
 * has passed, the letter with the files' ids; when the server took it, the dependent command runs.
 * The result is the letter's request's (OK with the id the server gave the letter), or the failed
 * upload's.
 */
class TornadoSendCommand(private val context: Context,
                         private val mailboxContext: MailboxContext,
                         private val params: TornadoSendParams,
                         private val requestStrategy: RequestStrategy,
                         private val delay: DelayResolver,
                         private val dependentCommand: BaseMailCommand<*, *>?) : MailboxCommand() {

    enum class RequestStrategy {
        SEND_NEW, SAVE_DRAFT, SEND_LATER
    }

    /**
     * With no attachments editor there are no files, and init then queues the letter request at
     * once.
     */
    private val files = params.attachmentsEditor?.attachments.orEmpty()
    /**
     * Total bytes for progress, measured once at construction: files of 100 and 300 bytes give
     * 400. A missing file counts as 0, since File.length returns 0 for it.
     */
    private val total = files.sumOf { File(it.path).length() }
    /**
     * Bytes uploaded so far; it grows only after a successful upload.
     */
    private var loaded = 0L
    /**
     * Server ids of uploaded files, in completion order. They are joined into "attaches", so the
     * letter request must not be built before this list is full.
     */
    private val attachIds = ArrayList<String>()

    init {
        // Uploads are queued first, in the editor's order. The letter request is added later, by
        // the upload that completes the set.
        files.forEach { addCommand(UploadAttachRequest(context, mailboxContext, it)) }
        if (files.isEmpty()) {
            addCommand(createSendRequest())
        }
    }

    private fun createSendRequest(): TornadoSendRequest {
        // Null values are dropped later by getRequestBody. sendDate is in milliseconds and is sent
        // as whole seconds, so 1500 gives "1". attaches is read from attachIds at this moment,
        // which is why, with files, this must run after every id has been added.
        val form = mapOf("to" to params.to, "cc" to params.cc, "bcc" to params.bcc, "from" to params.from,
                "subject" to params.subject, "body_text" to params.bodyText, "body_html" to params.bodyHtml,
                "priority" to params.priority.name.lowercase(), "send_date" to (params.sendDate / 1000).toString(),
                "block_quote" to params.blockQuote, "inline_attaches" to params.isHasInlineAttaches.toString(),
                "draft" to params.draft, "reply" to params.reply, "forward" to params.forward,
                "attaches" to attachIds.joinToString(","))
        val requestParams = TornadoSendRequest.Params(mailboxContext, form)
        // The strategy picks only the URL path; all three requests post the same form.
        return when (requestStrategy) {
            RequestStrategy.SEND_NEW -> SendNewRequest(context, requestParams)
            RequestStrategy.SAVE_DRAFT -> SaveDraftRequest(context, requestParams)
            RequestStrategy.SEND_LATER -> SendLaterRequest(context, requestParams)
        }
    }

    /**
     * The unchecked casts return whatever the base run produced, or null when the letter is
     * cancelled during its wait.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        // UploadAttachRequest is itself a TornadoSendRequest, so it is excluded here. Only the
        // letter request waits out the delay; uploads start at once.
        if (command is TornadoSendRequest && command !is UploadAttachRequest) {
            // Blocks the running thread for the resolved delay. A cancel that arrives during the
            // wait is caught by the check below, before anything is sent.
            Thread.sleep(delay.resolve(context))
            // Cancelled during the wait: the letter request is not run and null stands as its
            // result.
            if (isCancelled) {
                return null as T
            }
        }
        val result = super.onExecuteCommand(command, selector)
        if (command is UploadAttachRequest) {
            if (NetworkCommand.statusOK(result)) {
                // A successful upload's data is the file's id string parsed by
                // TornadoSendRequest.onPostExecuteRequest.
                attachIds.add((result as CommandStatus<*>).data as String)
                // With files of 100 and 300 bytes, the first success reports 100 of 400 and the
                // second reports 400 of 400.
                loaded += File(command.attach.path).length()
                params.progressListener?.onProgress(AttachProgress(loaded, total))
                // Only the upload that completes the set queues the letter: with two files, the
                // second success brings the count to 2.
                if (attachIds.size == files.size) {
                    addCommand(createSendRequest())
                }
            } else {
                // A failed upload becomes the whole command's result, and clearing the queue stops
                // the remaining uploads and the letter.
                setResult(result)
                removeAllCommands()
            }
        } else if (command is TornadoSendRequest) {
            // The letter request's result, OK with the new id or the failure, is recorded before
            // any dependent command is queued.
            setResult(result)
            // The dependent command runs only after the server accepted the letter.
            if (NetworkCommand.statusOK(result) && dependentCommand != null) {
                addCommand(dependentCommand)
            }
        }
        return result
    }
}

/**
 * A request of the new API that posts a form about a letter; the answer's body names what the
 * server made of it: {"id"}.
 */
abstract class TornadoSendRequest(context: Context, params: Params)
    : GetServerRequest<TornadoSendRequest.Params, String>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    /**
     * Read only when the body is built; UploadAttachRequest overrides it to supply its own fields.
     */
    protected open fun form(): Map<String, String?> = params.form

    /**
     * Null values are dropped, and keys and values are URL-encoded as UTF-8: {"subject": "a b",
     * "cc": null} gives "subject=a+b".
     */
    override fun getRequestBody(): ByteArray = form().entries.filter { it.value != null }
            .joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
            .toByteArray()

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): String = try {
        // A missing "body" object or "id" becomes a PostExecuteException.
        JSONObject(response.body).getJSONObject("body").getString("id")
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    /**
     * The form keeps its null values; they are filtered out only when the body is built.
     */
    class Params(mailboxContext: MailboxContext, val form: Map<String, String?>)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))
}

/**
 * These three classes differ only in URL path, and TornadoSendCommand chooses among them by
 * strategy.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "send")
class SendNewRequest(context: Context, params: Params) : TornadoSendRequest(context, params)

@ServerRequestMarker
@UrlPath("api", "v1", "messages", "draft")
class SaveDraftRequest(context: Context, params: Params) : TornadoSendRequest(context, params)

@ServerRequestMarker
@UrlPath("api", "v1", "messages", "schedule")
class SendLaterRequest(context: Context, params: Params) : TornadoSendRequest(context, params)

/** Uploads a file of a letter, read when the request goes: its name, type and content (Base64). */
@ServerRequestMarker
@UrlPath("api", "v1", "messages", "attaches", "upload")
class UploadAttachRequest(context: Context, mailboxContext: MailboxContext, val attach: AttachPersistInfo)
    : TornadoSendRequest(context, Params(mailboxContext, emptyMap())) {

    /**
     * The whole file is read and Base64-encoded without line breaks each time the body is built.
     * The empty form given to Params is not what this request sends.
     */
    override fun form(): Map<String, String?> = mapOf("name" to attach.name, "content_type" to attach.contentType,
            "data" to Base64.encodeToString(File(attach.path).readBytes(), Base64.NO_WRAP))
}
