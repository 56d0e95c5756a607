/*
 * A named job that creates an InstalledPackagesCommand for the given package list. Equality
 * ignores the list: every instance equals every other one and shares the hash of the fixed name.
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.config.Configuration
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.Job

class SendInstalledPackagesJob(private val packages: List<Configuration.PackageCheckerItem>) :
    Job("SendInstalledPackages") {
    override fun equals(other: Any?): Boolean {
        return this === other || other is SendInstalledPackagesJob
    }

    override fun hashCode(): Int = name.hashCode()

    override fun createCommand(context: Context): BaseMailCommand<*, CommandStatus<*>> =
        InstalledPackagesCommand(context, packages)
}
