/*
 * Opens the URL, checks for status 200, streams the body into the given file and always
 * disconnects; the command runs on the NETWORK executor.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a URL over HTTP into a file: OK with the file, or ERROR (with the HTTP status code
 * when the server refuses); a failed download leaves no file behind.
 */
class DownloadFileCmd(context: Context, params: Params) :
        BaseMailCommand<DownloadFileCmd.Params, CommandStatus<*>>(params) {

    override fun onExecute(selector: Command): CommandStatus<*> {
        val connection = URL(params.url).openConnection() as HttpURLConnection
        return try {
            // Any status other than 200 returns before the file is opened, so nothing is written
            // in that case.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                CommandStatus.ERROR_WITH_STATUS_CODE(connection.responseCode)
            } else {
                // outputStream() creates or truncates the file, and use closes both streams even
                // when the copy fails.
                connection.inputStream.use { input -> params.file.outputStream().use { input.copyTo(it) } }
                CommandStatus.OK(Result(params.file))
            }
        } catch (e: IOException) {
            // A failure during the copy can leave a partial file, which is deleted here.
            params.file.delete()
            CommandStatus.ERROR(e)
        } finally {
            connection.disconnect()
        }
    }

    override fun selectCodeExecutor(selector: Command) = selector.getExecutor("NETWORK")

    class Params(val file: File, val url: String)

    class Result(val file: File)
}
