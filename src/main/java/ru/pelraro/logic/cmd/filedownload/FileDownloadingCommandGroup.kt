/*
 * Turns a URL into a local file by looking in a shared cache directory first and downloading into
 * that same directory only on a miss. The constructor queues the cache check, and onExecuteCommand
 * reacts to each finished sub-command. A cache miss queues a download to the same directory and
 * name. A hit or a successful download becomes the group's File result, and a failed download
 * makes the result null. The cache name depends only on the URL's hashCode and the extension.
 */
package ru.pelraro.logic.cmd.filedownload

import android.content.Context
import org.json.JSONException
import ru.pelraro.data.cmd.fs.CheckInCacheCommand
import ru.pelraro.data.cmd.server.DownloadFileCmd
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.DirectoryRepository
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.io.File

@LogConfig(logTag = "FileDownloadingCommandGroup", logLevel = Level.D)
internal class FileDownloadingCommandGroup(private val context: Context, private val url: String, extension: String)
    : MailboxCommand() {
    /**
     * Cache directory, not a file: the cache check and the download target both use it, so they
     * agree on location.
     */
    private val file: File
    private val fileName: String

    init {
        file = DirectoryRepository.from(context).sharedFileCacheDir
        // For example, a URL whose hashCode is -12345 with extension "png" gives "-12345.png"; a
        // negative hash keeps its minus sign.
        fileName = "${url.hashCode()}.$extension"

        LOG.d("Trying to find file with URL \"$url\" in the cache...")
        addCommand(CheckInCacheCommand(file, fileName))
    }

    @Throws(JSONException::class)
    override fun <T> onExecuteCommand(cmd: BaseMailCommand<*, T>, selector: Command): T {
        // super runs the sub-command and returns its result; the branches below only decide what
        // to queue or set next.
        val result = super.onExecuteCommand(cmd, selector)

        if (cmd is CheckInCacheCommand) {
            if (result is CommandStatus.OK<*>) {
                val foundFile = result.getData() as File
                LOG.d("File with name ${foundFile.name} has been found in cache!")
                @Suppress("UNCHECKED_CAST")
                setResult(foundFile as T)
            } else {
                LOG.d("File has not been found in cache, attempting to download it...")
                // The download targets exactly the path the cache check missed, so a later group
                // for the same URL and extension finds it there.
                addCommand(DownloadFileCmd(context, DownloadFileCmd.Params(File(file, fileName), url)))
            }
        } else if (cmd is DownloadFileCmd) {
            if (result is CommandStatus.OK<*>) {
                val downloadedFile = (result.getData() as DownloadFileCmd.Result).file
                LOG.d("Downloading has finished! Result: $downloadedFile")
                @Suppress("UNCHECKED_CAST")
                setResult(downloadedFile as T)
            } else {
                LOG.d("Downloading has failed!")
                // Failure is reported as a null result rather than an error status.
                setResult(null)
            }
        }

        return result
    }

    companion object {
        private val LOG = Log.getLog(FileDownloadingCommandGroup::class.java)
    }
}
