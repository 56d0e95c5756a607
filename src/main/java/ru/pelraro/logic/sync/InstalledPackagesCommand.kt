/*
 * Checks whether each configured package is installed and records the answer as "true" or "false"
 * under the item's name. It then reports the collected map as one analytics event before returning
 * OK. It runs through the executor named "IPC".
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.config.Configuration
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.utils.safeutils.SafePackageManager

class InstalledPackagesCommand(val context: Context, packages: List<Configuration.PackageCheckerItem>) :
        BaseMailCommand<List<Configuration.PackageCheckerItem>, CommandStatus<*>>(packages)
{
    /**
     * Results are keyed by item name, so when two items share a name only the later answer is
     * kept. The map lives as long as the command does.
     */
    private val results = HashMap<String, String>()

    override fun onExecute(selector: Command): CommandStatus<*>
    {
       return buildStatus(selector)
    }

    override fun selectCodeExecutor(selector: Command): CommandExecutor
    {
        return selector.getSingleCommandExecutor("IPC")
    }

    protected fun buildStatus(selector: Command): CommandStatus<*>
    {
        val pmUtil =  SafePackageManager.from(context)
        params.forEach {
            results.put((it as Configuration.PackageCheckerItem).name, (pmUtil.queryPackage(it.packageName, 0).orElse(false).get() as Boolean).toString())
        }
        reportResults()
        return CommandStatus.OK<Any>()
    }

    @Analytics
    fun reportResults()
    {
        val analyticsContext = context
        val event = LinkedHashMap<String, String>()
        // The results are copied into a separate map that becomes the event payload.
        event.putAll(getPackageResults())
        // The event is sent only when the context is not AnalyticsAware; otherwise nothing is
        // reported here.
        if (analyticsContext !is AnalyticsAware)
        {
            AnalyticsTracker.from(analyticsContext).sendEvent("Installed_Applications_Result", event)
        }
    }

    fun getPackageResults(): Map<String, String> = results
}
