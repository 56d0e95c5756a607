/*
 * Maps each requested package name to an AppAccessibility value and runs through the executor
 * named "IPC". For each entry, the boolean lets the launch-intent check be skipped. Packages that
 * do not count as installed are sorted by whether Play Market is installed or available.
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.logic.plates.taxi.AppAccessibility
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.utils.PlayMarket
import ru.pelraro.utils.safeutils.SafePackageManager

class CheckInstalledAppsCommand(private val context: Context, packageName: LinkedHashMap<String, Boolean>) : BaseMailCommand<LinkedHashMap<String, Boolean>, LinkedHashMap<String, AppAccessibility>>(packageName)
{

    override fun onExecute(selector: Command): LinkedHashMap<String, AppAccessibility>
    {
        return collectAccessibility(selector)
    }

    override fun selectCodeExecutor(selector: Command): CommandExecutor
    {
        return selector.getSingleCommandExecutor("IPC")
    }

    protected fun collectAccessibility(selector: Command): LinkedHashMap<String, AppAccessibility>
    {
        val pmUtil = SafePackageManager.from(context)
        val result = LinkedHashMap<String, AppAccessibility>()
        // Reading from and writing to LinkedHashMaps keeps the result in the caller's order.
        for ((key, value) in (params as LinkedHashMap<String, Boolean>))
        {
            result[key!!] = resolveAccessibility(pmUtil, key, value!!)
        }
        return result
    }

    private fun resolveAccessibility(pmUtil: SafePackageManager.Wrapper, packageName: String, isLaunchIntent: Boolean) : AppAccessibility
    {
        val isInstalled = pmUtil.queryPackage(packageName, 0).orElse(false).get() as Boolean
        // Take an installed package passed with false and with no launch intent: it is not
        // APP_INSTALLED, and it gets GO_TO_MARKET if the market is present. Passed with true, the
        // same package is APP_INSTALLED.
        if (isInstalled && (isLaunchIntent || (pmUtil.getLaunchIntent(packageName) != null)))
        {
            return AppAccessibility.APP_INSTALLED
        }
        return if (isMarketAvailable()) { AppAccessibility.GO_TO_MARKET } else { AppAccessibility.NO_PLAY_MARKET }
    }

    private fun isMarketAvailable() = PlayMarket.isInstalled(context) || PlayMarket.isAvailable(context)
}
