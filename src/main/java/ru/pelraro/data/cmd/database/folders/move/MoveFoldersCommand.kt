/*
 * Moves all threads of several folders into one target folder through a chain of sub-commands. The
 * init block sets a not-executed result and queues GetFoldersThreadsDbCmd. When that command
 * finishes, onExecuteCommand either aborts the chain on error or queues one MoveThreadsDbCmd per
 * folder, carrying that folder's thread ids. Each move response goes to one shared
 * FolderThreadsUpdater. Once hasMoreCommands reports nothing left, its moveResult becomes this
 * command's result.
 */
package ru.pelraro.data.cmd.database.folders.move

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.folders.FolderInfo
import ru.pelraro.data.cmd.database.folders.FolderThreadsUpdater
import ru.pelraro.data.cmd.database.threads.move.MoveThreadsDbCmd
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.ServiceLocator

class MoveFoldersCommand(private val context: Context,
                         private val mailboxContext: MailboxContext,
                         folderInfos: List<FolderInfo>,
                         private val targetFolderId: Long) : MailboxCommand() {
    /**
     * Shared by every MoveThreadsDbCmd response of this command, so it accumulates their combined
     * outcome.
     */
    private val folderThreadsUpdater = FolderThreadsUpdater(context)

    init {
        result = CommandStatus.NOT_EXECUTED<Any>()
        addCommand(GetFoldersThreadsDbCmd(context, folderInfos, mailboxContext))
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> onExecuteCommand(cmd: BaseMailCommand<*, R>, selector: ExecutorSelector): R {
        var newResult: Any? = super.onExecuteCommand(cmd, selector)
        if (cmd is GetFoldersThreadsDbCmd) {
            val response = newResult as AsyncDbHandler.CommonResponse<*, *>
            if (response.hasError()) {
                // Dropping the queued commands stops the chain; the error is both stored as the
                // result and returned.
                removeAllCommands()
                val errorResult = AsyncDbHandler.CommonResponse<Nothing, Any?>(response.error)
                this.result = errorResult
                return errorResult as R
            } else if (response.data is Map<*, *>) {
                val foldersAndThreads = response.data as Map<Long, List<String>>
                val taskExecutor = ServiceLocator.from(context).taskExecutor
                foldersAndThreads
                        .forEach {
                            val params = MoveThreadsDbCmd.ThreadsMoveParams(mailboxContext.profile.login,
                                    it.value,
                                    it.key,
                                    targetFolderId,
                                    false)
                            addCommand(MoveThreadsDbCmd(context, params, taskExecutor))
                        }
            }
        } else if (cmd is MoveThreadsDbCmd) {
            val response = newResult as AsyncDbHandler.CommonResponse<*, *>
            folderThreadsUpdater.addResponse(response)
            // Earlier moves return their own response; only the last one swaps in the accumulated
            // moveResult.
            if (!hasMoreCommands()) {
                newResult = AsyncDbHandler.CommonResponse<Nothing, Any?>(folderThreadsUpdater.moveResult)
                this.result = newResult
            }
        }
        return newResult as R
    }
}
