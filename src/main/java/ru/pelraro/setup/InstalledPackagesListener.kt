/*
 * When a configuration update lists packages to check, schedules a SendInstalledPackagesJob
 * carrying that list through the JobScheduler taken from the Locator.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.ConfigInitializer.ConfigurationListener
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.sync.SendInstalledPackagesJob
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobScheduler
import ru.pelraro.utils.Locator

internal class InstalledPackagesListener internal constructor(private val app: MailApplication) : ConfigurationListener {

    override fun onConfigUpdated() {
        val repository = ConfigurationRepository.from(app)
        val configuration = repository.configuration
        val installedPackages = configuration.packagesToCheckInstalledApp
        // An empty list schedules nothing. Otherwise the job is built to require network access
        // and to be persisted, and a new one is scheduled on each such update.
        if (!installedPackages.isEmpty()) {
            Locator.from(app.applicationContext)
                    .locate(JobScheduler::class.java)
                    .schedule(JobParams.Builder(
                            SendInstalledPackagesJob(installedPackages))
                            .requireNetwork().setPersisted().build())
        }
    }
}
