package ru.pelraro.logic.betastate

import android.content.Context
import android.preference.PreferenceManager
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.config.ConfigInitializer
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.server.RequestBetaStateCommand
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ValueCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import ru.pelraro.utils.TimeUtils

@LogConfig(logTag = "BetaStateKeeperImpl", logLevel = Level.D)
class BetaStateKeeperImpl(private val context: Context, time: TimeUtils.Clock) : BetaStateKeeper {

    /**
     * Stays null until a fetch or a known state arrives; listeners registered before that wait in
     * pendingListeners.
     */
    private var stateObservable: Command2<BetaState>? = null
    private val pendingListeners = ArrayList<BetaStateListener>()
    private val startTimeSeconds = time.currentTimeMillis() / 1000

    init {
        ConfigInitializer.from(context).addListener(object : ConfigInitializer.ConfigurationListener {
            override fun onConfigUpdated() {
                val configuration = ConfigurationRepository.from(context).configuration
                if (configuration.isBetaStateEnabled()) {
                    val stateFromPrefs = readStateFromPrefs()
                    // A stored build number below 27507, including the -1 default when nothing is
                    // saved, forces a fresh request instead of reusing prefs.
                    if (isOutdated(stateFromPrefs)) {
                        fetchStateObservable(context)
                    } else {
                        updateState(stateFromPrefs)
                    }
                } else {
                    // With the feature off, the stored state is overwritten with -1 values, so
                    // isBetaExpired reports false and the beta flag is saved as false.
                    resetToDefault()
                }
            }
        })
    }

    private fun resetToDefault() {
        val state = BetaState(-1, -1L)
        saveStateToPrefs(state)
        updateState(state)
    }

    private fun readStateFromPrefs(): BetaState {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return BetaState(sharedPreferences.getInt(BETA_BUILD_VERSION_PREFS_KEY, -1),
                sharedPreferences.getLong(BETA_EXPIRED_DATE_PREFS_KEY, -1))
    }

    private fun saveStateToPrefs(state: BetaState) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(BETA_BUILD_VERSION_PREFS_KEY, state.buildVersionNumber)
                .putLong(BETA_EXPIRED_DATE_PREFS_KEY, state.expiredDate)
                .putBoolean(IS_BETA_VERSION_KEY, isBetaExpired(state))
                .apply()
    }

    /**
     * Synchronized with observeBetaExpired so a listener is either queued before the swap or
     * attached to the new observable, never lost.
     */
    @Synchronized
    private fun fetchStateObservable(context: Context) {
        requestBetaState(context).also { observable ->
            stateObservable = observable
            pendingListeners.forEach { listener ->
                observable.observe(CommandContext.mainThread(), listener)
            }
            pendingListeners.clear()
        }
    }

    private fun updateState(betaState: BetaState) {
        // Only the observable swap is locked; the prefs write below happens outside the lock.
        synchronized(this) {
            ValueCommand(betaState).also { command ->
                stateObservable = command
                pendingListeners.forEach { listener ->
                    command.observe(CommandContext.mainThread(), listener)
                }
                pendingListeners.clear()
            }
        }
        // Also saves the state it was handed, so the prefs copy matches the state just published.
        saveStateToPrefs(betaState)
    }


    /**
     * Reads only the flag cached by saveStateToPrefs, so it stays false until some state has been
     * saved.
     */
    override fun isBetaVersion(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_BETA_VERSION_KEY, false)
    }


    private fun isOutdated(betaState: BetaState): Boolean {
        return betaState.buildVersionNumber < 27507
    }

    /**
     * True only for build 27507 while the app start time, in seconds, is still before expiredDate;
     * a null state yields false.
     */
    private fun isBetaExpired(betaState: BetaState?): Boolean {
        return betaState != null &&
                betaState.buildVersionNumber == 27507 &&
                startTimeSeconds < betaState.expiredDate
    }

    private fun requestBetaState(context: Context): Command2<BetaState> =
            RequestBetaStateCommand(context)
                    .execute(Locator.locate(context, ArbiterContext::class.java))
                    .map(object : Command2.ResultMapper<CommandStatus, BetaState> {
                        override fun map(result: CommandStatus): BetaState? {
                            if (NetworkCommand.statusOK(result)) {
                                val state = result.getData() as BetaState
                                // Only a successful response is saved; on failure the mapper
                                // returns null and the prefs keep their previous values.
                                saveStateToPrefs(state)
                                return state
                            }
                            return null
                        }
                    })

    @Synchronized
    override fun observeBetaExpired(action: (Boolean) -> Unit) {
        val observable = stateObservable
        val listener = BetaStateListener(this, action)
        if (observable == null) {
            pendingListeners.add(listener)
        } else {
            observable.observe(CommandContext.mainThread(), listener)
        }
    }

    /**
     * Cancellation and errors are delivered as a null state, which the action receives as false.
     */
    private class BetaStateListener(private val keeper: BetaStateKeeperImpl,
                                    private val action: (Boolean) -> Unit) : Command2.CommandCallback<BetaState> {
        override fun onDone(o: BetaState?) {
            deliver(o)
        }

        override fun onCancelled() {
            deliver(null)
        }

        override fun onError(exception: Exception) {
            deliver(null)
        }

        fun deliver(state: BetaState?) {
            action.invoke(keeper.isBetaExpired(state))
        }
    }

    companion object {
        private const val BETA_BUILD_VERSION_PREFS_KEY = "key_pref_beta_build_version_number"
        private const val BETA_EXPIRED_DATE_PREFS_KEY = "key_pref_beta_expired_date"
        private const val IS_BETA_VERSION_KEY = "key_pref_is_beta_version"
    }
}
