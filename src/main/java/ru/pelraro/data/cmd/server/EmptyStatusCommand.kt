/*
 * A command that does no work and always reports OK, yet is still queued on the NETWORK executor,
 * as DownloadFileCmd is.
 */
package ru.pelraro.data.cmd.server

import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus

/** Stands for a status request that the API has not: it sends nothing and has nothing to report. */
class EmptyStatusCommand : BaseMailCommand<Unit?, CommandStatus<*>>(null) {

    override fun onExecute(selector: Command): CommandStatus<*> = CommandStatus.OK<Any>()

    override fun selectCodeExecutor(selector: Command) = selector.getExecutor("NETWORK")
}
