/*
 * Wraps several BaseMailCommands in one MailboxCommand, adding them in the order given. It hooks
 * each command's execution so that its observers get that command and its result.
 */
package ru.pelraro.data.cmd.server

import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandObserver
import ru.pelraro.mailbox.cmd.MailboxCommand
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs its commands one after another (a local read, then a server request) as one command whose
 * result is the last one's; its observers are told of each command as it ends.
 */
class CombinedRequestCommand(vararg commands: BaseMailCommand<*, *>) : MailboxCommand() {

    /**
     * Copy-on-write, so adding an observer while others are being notified does not disturb the
     * loop in progress.
     */
    private val observers = CopyOnWriteArrayList<CommandObserver>()

    init {
        commands.forEach { addCommand(it) }
    }

    fun addObserver(observer: CommandObserver) {
        observers.add(observer)
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        // Observers hear after the command has run and before its result is returned; if the
        // command throws, they are skipped.
        observers.forEach { it.onCommandExecuted(command, result) }
        return result
    }
}
