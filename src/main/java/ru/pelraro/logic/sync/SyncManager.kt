/*
 * Runs a set of periodic sync steps for mailbox accounts; each step fires only when a persisted
 * run counter is a multiple of its configured interval. For each account, a FolderDataManager is
 * built, and every step checks its interval and the account's content features before starting its
 * command through the shared request arbiter. The counter lives in the default SharedPreferences
 * and grows by one after each syncAccounts or syncAccount call. sync() resets it to zero, so on
 * the next run every step is due. Tests can pass their own steps; an empty list selects the
 * built-in ones.
 */
package ru.pelraro.logic.sync

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.annotation.VisibleForTesting
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.config.Configuration.SyncIntervals
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.data.cmd.server.ProfileCheckCommand
import ru.pelraro.data.cmd.server.ServerEmailCommand
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.cmd.MailboxSyncCommand
import ru.pelraro.logic.cmd.metathreads.MetaThreadsCommand
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.MailboxAuth
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.impl.FolderDataManager
import ru.pelraro.logic.helpers.HelpersRepository
import ru.pelraro.logic.helpers.HelpersRepositoryImpl
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.utils.Locator
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SyncManager @JvmOverloads constructor(private val context: Context,
                                            @VisibleForTesting syncs: List<SyncStep> = emptyList())
{
    abstract class SyncStep
    {
        // A step runs only on every N-th sync, N being its configured interval
        fun runIfDue(mailboxContext: MailboxContext, runsCount: Int, intervals: SyncIntervals)
        {
            val intervalsCount = getInterval(intervals)
            // With an interval of 3, counts 0, 3 and 6 run the step, while 1, 2, 4 and 5 skip it.
            // An interval of zero throws ArithmeticException.
            if ((runsCount % intervalsCount) == 0)
            {
                execute(mailboxContext)
            }
        }

        protected abstract fun getInterval(intervals: SyncIntervals): Int
        protected abstract fun execute(mailboxContext: MailboxContext)
    }

    private inner class MetaThreadsSync : SyncStep()
    {
        override fun getInterval(intervals: SyncIntervals) = intervals.metaThreadsInterval

        override fun execute(mailboxContext: MailboxContext)
        {
            if (mailboxContext.isAvailable(ContentFeature.METATHREADS))
            {
                MetaThreadsCommand(context, mailboxContext).execute(requestArbiter)
            }
        }
    }

    private inner class HelpersSync : SyncStep()
    {
        override fun getInterval(intervals: SyncIntervals) = intervals.helpersInterval

        override fun execute(mailboxContext: MailboxContext)
        {
            helpers.refresh(mailboxContext)
        }
    }

    private inner class MailboxSync : SyncStep()
    {
        override fun getInterval(intervals: SyncIntervals) = intervals.mailboxInterval

        override fun execute(mailboxContext: MailboxContext)
        {
            if (mailboxContext.isAvailable(ContentFeature.MAILBOX))
            {
                MailboxSyncCommand(context, mailboxContext).execute(requestArbiter)
            }
        }
    }

    private inner class AuthorizedSync : SyncStep()
    {
        /**
         * Uses the mailbox interval, so it is due on the same runs as MailboxSync.
         */
        override fun getInterval(intervals: SyncIntervals) = intervals.mailboxInterval

        override fun execute(mailboxContext: MailboxContext)
        {
            if (mailboxContext.isAvailable(ContentFeature.MAILBOX))
            {
                val authParams = MailboxAuth.authParams(mailboxContext)
                val login = mailboxContext.profile.login
                val commands = arrayOf<BaseMailCommand<*, *>>(ServerEmailCommand(context, ServerCommandEmailParams(login, authParams)))
                // ServerEmailCommand is handed to AuthorizedCommandImpl together with this
                // account's login and auth parameters.
                val command = AuthorizedCommandImpl.create(context, login, authParams, *commands)
                command.execute(requestArbiter)
            }
        }
    }

    private inner class ProfileCheckSync : SyncStep()
    {
        override fun getInterval(intervals: SyncIntervals) = intervals.profileInterval

        override fun execute(mailboxContext: MailboxContext)
        {
            if (mailboxContext.isAvailable(ContentFeature.PROFILE_CHECK))
            {
                // Unlike AuthorizedSync, this step takes the login from MailboxAuth rather than
                // from the profile.
                val login = MailboxAuth.login(mailboxContext)
                val authParams = MailboxAuth.authParams(mailboxContext)
                val command = AuthorizedCommandImpl.create(context, login, authParams, ProfileCheckCommand(context, ServerCommandEmailParams(login, authParams)))
                command.execute(requestArbiter)
            }
        }
    }

    /**
     * Guards syncAccounts so that only its first call on this instance runs the steps.
     */
    private var initialized = false
    /**
     * Every read and write goes to the default SharedPreferences, so the counter outlives this
     * instance.
     */
    private var runsCount by IntPreference(PreferenceManager.getDefaultSharedPreferences(context), "app_sync_run_count")
    private val requestArbiter: Command = Locator.locate(context, ArbiterContext::class.java)
    private val helpers: HelpersRepository = HelpersRepositoryImpl.from(context)
    /**
     * Steps run in this order for each account.
     */
    private val steps = if (syncs.isEmpty()) listOf(MetaThreadsSync(), HelpersSync(), MailboxSync(), ProfileCheckSync(), AuthorizedSync()) else syncs

    fun syncAccounts(accounts: List<MailboxProfile>)
    {
        if (!initialized)
        {
            initialized = true
            // All accounts see the same count, because the counter grows only after the loop.
            accounts.forEach(::runStepsFor)
            runsCount++
        }
    }

    fun syncAccount(account: MailboxProfile)
    {
        runStepsFor(account)
        // Each single-account call advances the counter, so syncing two accounts this way gives
        // them different counts.
        runsCount++
    }

    fun sync()
    {
        runsCount = 0
    }

    private fun runStepsFor(account: MailboxProfile)
    {
        val mailboxContext = FolderDataManager(account)
        // Configuration is read anew for each account, so the intervals are looked up per account.
        val config = ConfigurationRepositoryImpl.from(context).getConfiguration()
        val intervals = config.syncIntervals
        steps.forEach { s -> s.runIfDue(mailboxContext, runsCount, intervals) }
    }

    private class IntPreference(private val preferences: SharedPreferences,
                                private val name: String,
                                private val defaultValue: Int = 0) : ReadWriteProperty<Any, Int>
    {
        override fun getValue(thisRef: Any, property: KProperty<*>) = preferences.getInt(name, defaultValue)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int)
        {
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // an immediate read already sees the new count.
            preferences.edit().putInt(name, value).apply()
        }
    }

    companion object
    {
        @JvmStatic
        fun from(context: Context): SyncManager = Locator.from(context).locate(SyncManager::class.java)
    }
}
