/*
 * Checks whether a named file exists and is non-empty in a cache directory. It returns OK with the
 * File itself, ERROR(null) if the file is absent or empty, or ERROR with the SecurityException if
 * the check was refused.
 */
package ru.pelraro.data.cmd.fs

import java.io.File
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "CheckInCacheCmd", logLevel = Level.D)
class CheckInCacheCommand(private val cacheDir: File, fileName: String) : BaseMailCommand<String, CommandStatus<*>>(fileName) {
    protected fun doExecute(executorSelector: Command): CommandStatus<*> {
        // params is the fileName given to the constructor, resolved relative to cacheDir.
        val file = File(cacheDir, params as String)
        return try {
            if (!file.exists() || file.length() <= 0) {
                LOG.d("Target file with name $params not found!")
                CommandStatus.ERROR(null)
            } else {
                LOG.d("Target file with name $params has been found!")
                // The payload is the File handle, not its content, so the caller still reads the
                // file.
                CommandStatus.OK(file)
            }
        } catch (se: SecurityException) {
            LOG.w("Checking in cache failed!", se)
            CommandStatus.ERROR(se)
        }
    }

    override fun onExecute(executorSelector: Command) = doExecute(executorSelector)
    /**
     * This uses the FILE_IO executor, unlike the bonus cache commands, which use CACHE_IO.
     */
    protected override fun selectCodeExecutor(executorSelector: Command) = executorSelector.getSingleCommandExecutor("FILE_IO")

    companion object {
        private val LOG = Log.getLog(CheckInCacheCommand::class.java)
    }
}
