/*
 * Runs on the single FILE_IO executor, creates the target's parent folders, and copies with
 * overwrite, so an existing target is replaced.
 */
package ru.pelraro.data.cmd.fs

import java.io.File
import java.io.IOException
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus

/**
 * Copies a file to the target file (its folder made when missing); OK carries the copy.
 */
class CopyFileCommand(source: File, private val target: File) : BaseMailCommand<File, CommandStatus<*>>(source) {

    override fun onExecute(executorSelector: Command): CommandStatus<*> = try {
        // The result of mkdirs is ignored. If the folder still cannot be made, copyTo throws an
        // IOException and the catch turns it into ERROR.
        target.parentFile?.mkdirs()
        CommandStatus.OK(params.copyTo(target, overwrite = true))
    } catch (e: IOException) {
        CommandStatus.ERROR(e)
    }

    override fun selectCodeExecutor(executorSelector: Command) = executorSelector.getSingleCommandExecutor("FILE_IO")
}
