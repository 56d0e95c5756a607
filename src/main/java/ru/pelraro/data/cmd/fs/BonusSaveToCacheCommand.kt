/*
 * Writes the given string to the bonus file on the CACHE_IO executor, creating the file first if
 * it does not exist, and returns OK or ERROR.
 */
package ru.pelraro.data.cmd.fs

import java.io.File
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "BonusSaveToCacheCommand", logLevel = Level.D)
class BonusSaveToCacheCommand(
        private val bonusFile: File,
        private val content: String
) : BaseMailCommand<Any?, CommandStatus<*>>(null) {
    protected fun doExecute(executorSelector: Command): CommandStatus<Unit> {
        LOG.d("Writing JSON content to file ${bonusFile.absolutePath}...")
        // createNewFile returns false only if the file already exists by then. A missing parent
        // directory makes it throw instead of returning ERROR.
        if (!bonusFile.exists()) {
            if (!bonusFile.createNewFile()) {
                LOG.e("Failed to create file with bonuses!")
                return CommandStatus.ERROR()
            }
        }
        // This replaces any previous content. Exceptions from writing are not caught, so the
        // method gives ERROR only when creating the file fails.
        bonusFile.writeText(this.content)
        LOG.d("Writing JSON has finished!")
        return CommandStatus.OK()
    }

    override fun onExecute(executorSelector: Command) = doExecute(executorSelector)

    /**
     * It shares the CACHE_IO executor with BonusReadFromCacheCommand.
     */
    protected override fun selectCodeExecutor(executorSelector: Command) = executorSelector.getSingleCommandExecutor("CACHE_IO")

    companion object {
        private val LOG = Log.getLog(BonusSaveToCacheCommand::class.java)
    }
}
