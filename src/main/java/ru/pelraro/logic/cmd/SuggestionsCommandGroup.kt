/*
 * A group of one: the given command is its only member, and whatever result it returns is copied
 * to the group.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.MailboxCommand

/** Asks the server for search suggestions; its result is the request's (OK with the suggestions, or the error). */
class SuggestionsCommandGroup(context: Context, mailboxContext: MailboxContext, suggestionsCommand: BaseMailCommand<*, *>)
    : MailboxCommand() {

    init {
        addCommand(suggestionsCommand)
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        // This runs for every member, but there is just one, so the group's result is that
        // request's.
        setResult(result)
        return result
    }
}
