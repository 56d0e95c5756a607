/*
 * Reads the bonus cache file as text on the CACHE_IO executor and wraps the outcome in a
 * CommandStatus. OK carries the file content, and ERROR carries either null or the
 * SecurityException.
 */
package ru.pelraro.data.cmd.fs

import java.io.File
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "BonusReadFromCacheCommand", logLevel = Level.D)
class BonusReadFromCacheCommand(private val bonusFile: File) : BaseMailCommand<Any?, CommandStatus<*>>(null) {
    protected fun doExecute(executorSelector: Command): CommandStatus<*> {
        LOG.d("Trying to read bonuses from file ${bonusFile.absolutePath}")
        return try {
            // A missing file and a zero-length file both give ERROR(null), so the caller cannot
            // tell them apart. An empty string written by BonusSaveToCacheCommand also reads back
            // as ERROR.
            if (!bonusFile.exists() || bonusFile.length() <= 0) {
                LOG.d("Target file is not found!")
                CommandStatus.ERROR(null)
            } else {
                LOG.d("Target file with bonuses has been found! Reading content...")
                val content = bonusFile.readText()
                LOG.d("Reading content OK!")
                CommandStatus.OK(content)
            }
        } catch (se: SecurityException) {
            LOG.w("Checking in cache failed!", se)
            CommandStatus.ERROR(se)
        }
    }

    override fun onExecute(executorSelector: Command) = doExecute(executorSelector)

    /**
     * This uses the same CACHE_IO executor that BonusSaveToCacheCommand picks.
     */
    protected override fun selectCodeExecutor(executorSelector: Command) = executorSelector.getSingleCommandExecutor("CACHE_IO")

    companion object {
        private val LOG = Log.getLog(BonusReadFromCacheCommand::class.java)
    }
}
