/*
 * The command queues one LoadConfigCommand, which downloads the document on the NETWORK executor;
 * onExecuteCommand catches that child's result and sets this command's own result from it. A
 * successful download is parsed as JSON, converted through ConfigurationConverter, written to the
 * SETTINGS file and attached to the configuration as its settings snapshot and section. Any other
 * result of the child is wrapped as an ERROR status holding it.
 */
package ru.pelraro.config

import android.content.Context
import android.net.Uri
import android.util.Pair
import org.json.JSONObject
import ru.pelraro.config.dto.ConfigSection
import ru.pelraro.config.dto.ConfigurationConverter
import ru.pelraro.config.dto.ConfigurationType
import ru.pelraro.logic.plates.StorageProviderImpl
import ru.pelraro.mailapp.ConfigSnapshot
import ru.pelraro.mailapp.configuration.dto.ConfigurationDto
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the configuration document and turns it into a [Configuration]. The result is
 * CommandStatus.OK with the configuration, or CommandStatus.ERROR when the server can't be reached,
 * answers with an error, or sends a document that can't be read; the SETTINGS file keeps the last
 * document that was read.
 */
@LogConfig(logTag = "ConfigCommand", logLevel = Level.D)
class ConfigCommand(private val context: Context, arguments: Arguments) : MailboxCommand() {

    class Arguments(
        val host: String,
        val appVersion: String,
        val buildType: String,
        val locale: String,
        val deviceId: String,
        val userAgent: String
    )

    /**
     * The only child command; its result is what onExecuteCommand turns into this command's
     * result.
     */
    init {
        addCommand(LoadConfigCommand(arguments))
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        // The child's own result is returned unchanged; only this command's result is replaced.
        val result = super.onExecuteCommand(command, selector)
        if (command is LoadConfigCommand) {
            // A download that answered OK carries the document text to read; an HTTP error status
            // or another failure becomes ERROR wrapping that status.
            setResult(if (result is CommandStatus.OK<*>) read(result.data as String) else CommandStatus.ERROR(result))
        }
        return result
    }

    /**
     * The steps go in this order so that a document that fails to parse or convert is not written
     * to the file, and the file keeps the last document that was read.
     */
    private fun read(document: String): CommandStatus<*> = try {
        val json = JSONObject(document)
        val configuration = ConfigurationConverter(StorageProviderImpl.from(context)).convert(ConfigurationDto(json))
        File(context.filesDir, ConfigurationType.SETTINGS.fileName).writeText(document)
        // The same document gives both the JSON snapshot and the one raw SETTINGS section, so
        // getConfigSections holds a single pair after this.
        configuration.setSettings(ConfigSnapshot(json), listOf(Pair(ConfigurationType.SETTINGS, ConfigSection(document))))
        CommandStatus.OK(configuration)
    } catch (e: Exception) {
        // Catches any failure of parsing, conversion or the file write, so a bad document ends as
        // ERROR rather than an exception.
        LOG.e("Unable to read the configuration", e)
        CommandStatus.ERROR(e)
    }

    /** GET {host}/config with the app's version, build type, locale and device id. */
    private class LoadConfigCommand(arguments: Arguments) : BaseMailCommand<Arguments, CommandStatus<*>>(arguments) {

        override fun onExecute(selector: Command): CommandStatus<*> {
            // appendPath adds the config segment after the host's path and appendQueryParameter
            // encodes each value, e.g. version 1.2 and build type release give
            // config?version=1.2&build_type=release followed by the locale and device id.
            val uri = Uri.parse(params.host).buildUpon().appendPath("config")
                .appendQueryParameter("version", params.appVersion)
                .appendQueryParameter("build_type", params.buildType)
                .appendQueryParameter("locale", params.locale)
                .appendQueryParameter("device_id", params.deviceId)
                .build()
            val connection = URL(uri.toString()).openConnection() as HttpURLConnection
            try {
                // Connecting and each read may wait up to 10 seconds before the call throws a
                // timeout.
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.setRequestProperty("User-Agent", params.userAgent)
                // Reading the response code sends the request and waits for the status line.
                val code = connection.responseCode
                if (code != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 ends here with its code, before the body is read;
                    // a 204 or 304 counts as failure too.
                    return CommandStatus.ERROR_WITH_STATUS_CODE(code)
                }
                // The whole body is read as UTF-8 text, Kotlin's default for bufferedReader, and
                // use closes the reader.
                return CommandStatus.OK(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                // Runs on every path, including the early return and thrown exceptions.
                connection.disconnect()
            }
        }

        /**
         * onExecute runs on the executor named NETWORK.
         */
        override fun selectCodeExecutor(selector: Command): CodeExecutor = selector.getExecutor("NETWORK")
    }

    companion object {
        private const val TIMEOUT_MS = 10_000
        private val LOG = Log.getLog(ConfigCommand::class.java)
    }
}
