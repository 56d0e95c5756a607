/*
 * Runs a single child, the contacts request, so every result reaching onExecuteCommand is that
 * request's result. The caller's emails are then filtered against the address book.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.ParsedAddress
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand

/**
 * Which of the emails the account's address book holds, as the server has it. The result is OK with
 * those emails (in any case of letters), or the address book request's failure.
 */
class GetEmailsInAddressbookCmd(context: Context, mailboxContext: MailboxContext, private val emails: Collection<String>)
    : MailboxCommand() {

    init {
        addCommand(ContactsRequest(context, mailboxContext))
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        val result = super.onExecuteCommand(command, selector)
        if (NetworkCommand.statusOK(result)) {
            val book = ((result as CommandStatus<*>).data as List<*>).map { ParsedAddress(it as String).email.lowercase() }
            setResult(CommandStatus.OK(emails.filter { it.lowercase() in book }))
        } else {
            // A failed or refused request is passed on unchanged as the result.
            setResult(result)
        }
        return result
    }

    /** What the check tells its screen while it runs. */
    enum class ProgressData {
        /** The check waits for the server. */
        NEED_SHOW_PROGRESS
    }
}
