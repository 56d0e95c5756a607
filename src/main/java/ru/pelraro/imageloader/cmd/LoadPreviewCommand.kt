/*
 * A server request that fetches a picture preview and writes its bytes into the caller's
 * OutputStream. When image loading is off, onExecute returns an error status and sends nothing.
 * Otherwise the request goes to the URL in Params, reached by swapping the host provider's URL
 * builder, and onPostExecuteRequest writes the response body to the stream.
 */
package ru.pelraro.imageloader.cmd

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.OutputStream
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.HostProvider
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerCredentials
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Loads the preview of a picture at its URL, in the size asked for, into the output stream, with
 * the account's credentials. With images turned off in the settings nothing is sent and the result
 * is an error.
 */
@ServerRequestMarker
class LoadPreviewCommand(private val output: OutputStream,
                         context: Context,
                         params: Params,
                         private val loadImagesEnabled: Boolean)
    : GetServerRequest<LoadPreviewCommand.Params, Any?>(context, params) {

    override fun onExecute(selector: Command): CommandStatus<*> =
            if (loadImagesEnabled) super.onExecute(selector) else CommandStatus.ERROR<Any>()

    /** The picture's own URL in place of the mail API's address. */
    override fun getHostProvider(): HostProvider {
        val hostProvider = super.getHostProvider()
        // Kotlin delegation forwards every other HostProvider member to the inherited provider,
        // and only getUrlBuilder answers with the picture's URL.
        return object : HostProvider by hostProvider {
            override fun getUrlBuilder(): Uri.Builder = Uri.parse(params.url).buildUpon()
        }
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? {
        try {
            // The stream is written but not closed here, so the caller owns it; the result is null
            // because the data lives in the stream.
            output.write(response.bytes)
        } catch (e: IOException) {
            throw NetworkCommand.PostExecuteException(e.message)
        }
        return null
    }

    class Params(val url: String,
                 @Param(name = "w") val width: Int,
                 @Param(name = "h") val height: Int,
                 login: String,
                 credentials: ServerCredentials) : ServerCommandEmailParams(login, credentials)
}
