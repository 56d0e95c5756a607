/*
 * A server request whose response is written to a path per account and per letter under the app
 * cache, while download progress goes to an optional callback. onExecute gates the whole request
 * on the enabled flag, and onProgress relays byte counts. onPostExecuteRequest turns the response
 * into the file, or into a PostExecuteException when writing fails.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import java.io.File
import java.io.IOException
import ru.pelraro.data.cmd.attach.AttachProgress
import ru.pelraro.logic.content.AttachInformation
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandCallback3
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerCredentials
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Downloads a file attached to a letter (legacy API) into the cache, telling the callback how far
 * it has got; the result is the file. With the attach feature off nothing is sent and the result
 * is an error.
 */
@ServerRequestMarker
@UrlPath("cgi-bin", "getattach")
class AttachRequestCommand(context: Context,
                           params: Params,
                           private val callback: CommandCallback3<AttachProgress>?,
                           private val enabled: Boolean)
    : GetServerRequest<AttachRequestCommand.Params, File>(context, params) {

    /**
     * When disabled it returns before super.onExecute, so no network call is made and the callback
     * gets no progress.
     */
    override fun onExecute(selector: Command): CommandStatus<*> =
            if (enabled) super.onExecute(selector) else CommandStatus.ERROR<Any>()

    override fun onProgress(loaded: Long, total: Long) {
        callback?.onProgress(AttachProgress(loaded, total))
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): File {
        // The path is cache/attaches/<login>/<messageId>/<name>, and File(name).name keeps only
        // the last segment of the attachment name. For example, login "u", id "42" and name
        // "docs/a.pdf" give attaches/u/42/a.pdf. Downloading the same name in the same letter
        // again overwrites the file.
        val file = File(File(File(context.cacheDir, "attaches"), params.login), params.messageId + "/" + File(params.attachInfo.name).name)
        try {
            // The result of mkdirs is ignored; if the directories can't be made, writeBytes throws
            // an IOException, which becomes a PostExecuteException.
            file.parentFile.mkdirs()
            file.writeBytes(response.bytes)
        } catch (e: IOException) {
            throw NetworkCommand.PostExecuteException(e.message)
        }
        return file
    }

    class Params(val attachInfo: AttachInformation,
                 @Param(name = "folder") val folderId: String,
                 @Param(name = "id") val messageId: String,
                 login: String,
                 credentials: ServerCredentials) : ServerCommandEmailParams(login, credentials) {
        @Param(name = "attach")
        private val attach = attachInfo.attachId
    }
}
