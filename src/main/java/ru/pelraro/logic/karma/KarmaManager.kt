/*
 * Tracks, per account, one sender whose mail the user keeps deleting, and lets the user
 * unsubscribe from or whitelist that sender. fetchIrritatingSenders starts one database query per
 * mailbox profile, and each result arrives later in IrritatingSenderCallback, which fills the
 * states map. unsubscribe and whitelistSender read only the active account's entry, so they do
 * nothing until a fetch has stored one, and both clear that entry afterwards. All commands run
 * through the shared RequestArbiter.
 */
package ru.pelraro.logic.karma

import android.content.Context

import java.util.concurrent.TimeUnit

import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.arbiter.SimpleObserver
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.karma.CleanDeleteActionCommand
import ru.pelraro.data.cmd.database.karma.FindMostIrritatingSenderCommand
import ru.pelraro.data.cmd.database.karma.WhitelistSenderCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.sync.SyncActionType
import ru.pelraro.logic.content.sync.UnsubscribeParams
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.utils.Locator
import ru.pelraro.utils.TimeUtils

class KarmaManager(private val context: Context) {
    companion object {
        /**
         * Instances come from the Locator; a KarmaManager built directly with the constructor
         * keeps its own separate states map.
         */
        @JvmStatic
        fun from(context: Context): KarmaManager = Locator.from(context).locate(KarmaManager::class.java)
    }

    /**
     * Both dependencies are looked up on first use, not when the manager is constructed.
     */
    private val arbiter by lazy { Locator.from(context).locate(RequestArbiter::class.java) }
    private val manager by lazy { CommonDataManager.from(context) }

    /**
     * The unsubscribe action receives both the sender and lastDeletedMailId.
     */
    data class KarmaState(val sender: String, val lastDeletedMailId: String)

    // Keyed by account login
    private val states: MutableMap<String, KarmaState> = linkedMapOf()
    /**
     * Returns the live map itself, typed read-only, so it reflects later puts and removes.
     */
    val statesMap: Map<String, KarmaState>
        get() = states

    // For every account, looks for the sender whose mails were deleted most within the configured period
    fun fetchIrritatingSenders() {
        val config = ConfigurationRepository.from(context)
        val irritating = config.configuration.karmaConfig
        val clock = TimeUtils.Time.from(context)
        // With periodDays = 30, the cutoff is the current time minus 2,592,000,000 ms (30 ×
        // 86,400,000), and threshold is passed unchanged to the query.
        val minDeleteDate = clock.currentTime - TimeUnit.DAYS.toMillis(irritating.periodDays.toLong())
        val profiles = manager.mailboxProfiles
        // The queries are started without waiting on each other, so callbacks may arrive in any
        // order; each one writes only its own login's entry.
        profiles.forEach {
            val login = it.login
            FindMostIrritatingSenderCommand(
                context,
                FindMostIrritatingSenderCommand.Params(login, minDeleteDate, irritating.threshold)
            )
                .execute(arbiter)
                .observe(CommandContext.defaultScheduler(), IrritatingSenderCallback(login))
        }
    }

    fun unsubscribe() {
        // Returns silently when there is no active account or when no sender is stored for it.
        val login = manager.activeLogin ?: return
        val state: KarmaState = states[login] ?: return
        val unsubscribeCmd = SyncActionType.KARMA_UNSUBSCRIBE.getAddActionsFactory().createCommand(
            context, manager.mailboxContext, UnsubscribeParams(state.sender, state.lastDeletedMailId)
        )
        // The unsubscribe result is not observed, so the cleanup and removal below run whatever
        // its outcome.
        unsubscribeCmd.execute(arbiter)
        // the sender's deletions are forgotten, so that it is not offered again
        CleanDeleteActionCommand(context, CleanDeleteActionCommand.DeleteActionParams(login, listOf(state.sender))).execute(arbiter)
        // Removed at once, whereas whitelistSender removes its entry only after its command
        // completes.
        states.remove(login)
    }

    fun whitelistSender() {
        val login = manager.activeLogin ?: return
        val state: KarmaState = states[login] ?: return
        // The state stays in the map until this command finishes, so a second call made before
        // then starts another command.
        WhitelistSenderCommand(context, login, state.sender)
            .execute(arbiter)
            .observe(CommandContext.defaultScheduler(), object : SimpleObserver<AsyncDbHandler.CommonResponse<KarmaWhitelist, String>?>() {
                override fun onDone(result: AsyncDbHandler.CommonResponse<KarmaWhitelist, String>?) {
                    // Removes the login that was captured when the call started, whatever the
                    // response holds.
                    states.remove(login)
                }
            })
    }

    /**
     * An inner class, so it can write to the manager's states map; the account is fixed when the
     * query starts.
     */
    private inner class IrritatingSenderCallback(private val account: String)
        : SimpleObserver<AsyncDbHandler.CommonResponse<DeleteActionEntity, String>?>() {
        override fun onDone(result: AsyncDbHandler.CommonResponse<DeleteActionEntity, String>?) {
            // A state is stored only when the response data is a KarmaState. A null result or any
            // other item type leaves the account's existing state unchanged.
            val state = result?.data as? KarmaState
            state?.run {
                states.put(account, this)
            }
        }
    }
}
