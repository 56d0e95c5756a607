/*
 * Decides during app setup whether offline bonus data is stale and, if it is, schedules a
 * background sync. setUp asks shouldRefreshBonuses, which reads the BonusStorage flags and the
 * time since the last sync. Only a true result builds the job. That job needs network, persists
 * and replaces any current one, and it is handed to the JobScheduler looked up through Locator.
 */
package ru.pelraro.setup

import android.content.Context
import java.util.concurrent.TimeUnit
import ru.pelraro.MailApplication
import ru.pelraro.logic.bonus.BonusStorage
import ru.pelraro.logic.sync.bonus.BonusSyncJob
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobScheduler
import ru.pelraro.utils.Locator

@LogConfig(logTag = "SetUpBonusOffline", logLevel = Level.D)
class BonusOfflineSetUp  : SetUp {
    override fun setUp(app : MailApplication) {
        log.d("Checking if bonuses require synchronization..." )
        val context: Context = app

        if (shouldRefreshBonuses(context)) {
            log.d("Bonuses will be refreshed soon!")
            val bonuseJob = JobParams.Builder(BonusSyncJob())
                    .requireNetwork()
                    .setPersisted()
                    .replaceCurrent()
                    .build()
            Locator.from(context).locate(JobScheduler::class.java).schedule(bonuseJob)
        } else {
            log.d("There is no need to refresh bonuses")
        }
    }

    private fun shouldRefreshBonuses(context: Context): Boolean {
        val bonusStorage = BonusStorage.from(context)
        val isEnabled = bonusStorage.isEnabled()
        val hasBeenUsed = bonusStorage.hasBeenUsed()
        // Returning early when either flag is off means the sync time and period are never read
        // for disabled or unused bonuses.
        if (!isEnabled || !hasBeenUsed) {
            log.d("Bonuses are disabled or have not been used yet")
            return false
        }

        val diff = System.currentTimeMillis() - bonusStorage.getLastSyncTime(context)
        log.d("Current diff in milliseconds: " + diff)

        // toDays truncates, so 47 hours elapsed counts as 1 day, and with a 2-day period the check
        // below stays false until 48 hours pass. A last-sync time later than now gives a negative
        // day count.
        val diffInDays = TimeUnit.MILLISECONDS.toDays(diff)
        val limitInDays = bonusStorage.getSyncPeriodInDays(context)
        return diffInDays >= limitInDays
    }

    companion object {
        private val log = Log.getLog(BonusOfflineSetUp::class.java)
    }
}
