package ru.pelraro.logic.bonus

import android.content.Context
import ru.pelraro.data.cmd.fs.BonusReadFromCacheCommand
import ru.pelraro.data.cmd.fs.BonusSaveToCacheCommand
import ru.pelraro.data.cmd.server.BonusRequestCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand

/**
 * Fetches the offers of the bonus program for the account and saves them to its cache file. The
 * result is the offers (a JSON array as text), or null when they were not fetched and saved; with
 * useCache, the offers saved before stand in when the fetch fails.
 */
class BonusesRefreshCommand(context: Context, mailboxContext: MailboxContext, private val useCache: Boolean) : MailboxCommand() {

    private val bonusFile = BonusStorage.from(context).getBonusFile(mailboxContext.profile.login)
    private var offers: String? = null

    init {
        setResult(null)
        addCommand(BonusRequestCommand(context, mailboxContext))
    }

    override fun <R : Any?> onExecuteCommand(command: BaseMailCommand<*, R>, selector: Command): R {
        val result = super.onExecuteCommand(command, selector)
        when (command) {
            is BonusRequestCommand -> if (result is CommandStatus.OK<*>) {
                offers = result.data as String
                addCommand(BonusSaveToCacheCommand(bonusFile, offers!!))
            } else if (useCache) {
                addCommand(BonusReadFromCacheCommand(bonusFile))
            }
            is BonusSaveToCacheCommand -> if (result is CommandStatus.OK<*>) setResult(offers)
            is BonusReadFromCacheCommand -> if (result is CommandStatus.OK<*>) setResult(result.data)
        }
        return result
    }
}
