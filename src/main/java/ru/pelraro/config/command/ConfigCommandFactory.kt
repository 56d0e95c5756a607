/*
 * Builds the configuration mailbox command from stored connection parameters, passing them in a
 * fixed order.
 */
package ru.pelraro.config.command

import android.content.Context
import ru.pelraro.config.ConfigCommand
import ru.pelraro.config.ConfigParams
import ru.pelraro.mailbox.cmd.MailboxCommand

class ConfigCommandFactory(
        private val context: Context,
        private val params: ConfigParams.Params
) : CommandFactory {

    override fun createCommand(): MailboxCommand {
        // Each call creates a new ConfigCommand, so commands never share state between calls.
        return ConfigCommand(context, ConfigCommand.Arguments(
                params.host,
                params.appVersion,
                params.buildType,
                params.locale,
                params.deviceId,
                params.userAgent))
    }
}
