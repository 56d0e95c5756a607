/*
 * Creates the sync command for the thread list of a folder keyed by a Long id and handles its
 * completion. Each createCommand call logs an analytics event before SyncCommandBuilder builds the
 * command with the given request initiator. A refresh reports the folder as refreshed; any other
 * load reports a change to the account's thread representation content rather than its mail
 * messages.
 */
package ru.pelraro.logic.sync.strategies

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.request.ServerRequestName
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.BaseMailCommand

class ThreadsSyncStrategy(private val context: Context,
                          private val dataManager: CommonDataManager) : ServerStrategy<Long> {

    override fun createCommand(params: LoadMailsParams<Long>, requestInitiator: RequestInitiator, isRefresh: Boolean): SyncCommand<*, *, *> {
        trackEvent(context, isRefresh)
        return SyncCommandBuilder.from(context).setRequestInitiator(requestInitiator).createSyncThreadsCommand(params)
    }

    /**
     * The command result is ignored, so the notification is sent whether the sync succeeded or
     * not.
     */
    override fun onCommandResult(params: LoadMailsParams<Long>, cmd: BaseMailCommand<*, *>, isRefresh: Boolean) {
        if (isRefresh) {
            dataManager.notifyFolderRefreshed(params.containerId)
        } else {
            dataManager.notifyResourceChanged(MailThreadRepresentation.getContentUri(params.account))
        }
    }

    @Analytics
    private fun trackEvent(context: Context, isRefresh: Boolean) {
        val map = LinkedHashMap<String, String>()
        val requestName = ServerRequestName()
        map.put("Event", requestName.getStatisticName(isRefresh).toString())
        val isUpdateRequest = requestName.isUpdateRequest
        if (context !is AnalyticsAware && !isUpdateRequest) {
            AnalyticsTracker.from(context).logEvent("Threads_Event", map)
        }
    }
}
