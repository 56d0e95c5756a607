/*
 * Refreshes stored bonuses for every mailbox profile that already has saved bonuses, running as a
 * background command. onExecute hands off to syncBonuses, which walks the profiles in order, runs
 * a wrapped BonusesRefreshCommand for each eligible account and blocks on its result. A null
 * result ends the pass at once with ERROR. Only a pass with no null result calls
 * BonusStorage.onSyncFinished and returns OK.
 */
package ru.pelraro.logic.sync.bonus

import android.accounts.Account
import android.content.Context
import java.util.concurrent.ExecutionException
import ru.pelraro.data.cmd.database.DatabaseCommands
import ru.pelraro.logic.bonus.BonusStorage
import ru.pelraro.logic.bonus.BonusesRefreshCommand
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "BonusesBackgroundUpdateCommand", logLevel = Level.D)
internal class BonusSyncCommand
    (private val context: Context) : BaseMailCommand<Any?, CommandStatus<*>>(null) {

    @Throws(InterruptedException::class, ExecutionException::class)
    public override fun onExecute(command: Command): Any? {
        return syncBonuses(command)
    }

    // Runs on the executor of the group that the triggering command belongs to.
    override fun selectCodeExecutor(selector: Command): CodeExecutor {
        return selector.commandGroupExecutor
    }

    // The declared exceptions come from the blocking get() on each refresh result.
    @Throws(InterruptedException::class, ExecutionException::class)
    protected fun syncBonuses(command: Command): CommandStatus<*> {
        val profiles = CommonDataManager.from(context).mailboxProfiles
        val bonusStorage = BonusStorage.from(context)
        LOG.d("Start syncing bonuses for " + profiles.size + " accounts!")
        // With no profiles the loop is skipped, so the sync is still marked finished and OK is
        // returned.
        for (profile in profiles) {
            if (bonusStorage.hasSavedBonuses(context, profile.login)) {
                LOG.d("Account " + profile.login + " has saved bonuses so refreshing is starting!")
                val refreshCommand = DatabaseCommands.wrap(BonusesRefreshCommand(context,
                        BaseMailboxContext.from(Account(profile.login, "com.my.mail"), context), false))
                // get() waits for this refresh before the next profile starts, so refreshes run
                // one at a time, and profiles after a null result are not refreshed.
                if (refreshCommand.execute(command).get() == null) {
                    LOG.d("Refreshing failed (result is null!")
                    return CommandStatus.ERROR<Any>()
                } else {
                    LOG.d("Refreshing OK!")
                }
            } else {
                LOG.d("Account " + profile.login + " has not saved bonuses")
            }
        }
        bonusStorage.onSyncFinished()
        LOG.d("Updating has finished!")
        return CommandStatus.OK<Any>()
    }

    companion object {

        private val LOG = Log.getLog(BonusSyncCommand::class.java)
    }
}
