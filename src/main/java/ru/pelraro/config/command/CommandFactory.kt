/*
 * Callers obtain a MailboxCommand from createCommand without passing any arguments.
 */
package ru.pelraro.config.command

import ru.pelraro.mailbox.cmd.MailboxCommand

/** Makes a new command each time it is asked. */
interface CommandFactory {
    fun createCommand(): MailboxCommand
}
