/*
 * The same params and isRefresh flag go to both methods. onCommandResult receives the finished
 * command typed loosely as any BaseMailCommand.
 */
package ru.pelraro.logic.sync.strategies

import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncCommand
import ru.pelraro.mailbox.cmd.BaseMailCommand

/**
 * How a kind of mail container is brought from the server: the command that syncs a page of it, and
 * what follows once that command is done (isRefresh: the first page, brought again).
 */
interface ServerStrategy<ID> {

    fun createCommand(params: LoadMailsParams<ID>, requestInitiator: RequestInitiator, isRefresh: Boolean): SyncCommand<*, *, *>

    fun onCommandResult(params: LoadMailsParams<ID>, cmd: BaseMailCommand<*, *>, isRefresh: Boolean)
}
