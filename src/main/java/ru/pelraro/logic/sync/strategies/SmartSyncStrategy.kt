/*
 * Creates the smart sync command for a folder keyed by a Long id and handles its completion. Each
 * createCommand call logs an analytics event before SyncCommandBuilder builds the command with the
 * given request initiator. A refresh then reports the folder as refreshed; any other load reports
 * a change to the account's mail message content.
 */
package ru.pelraro.logic.sync.strategies

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.request.ServerRequestName
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.BaseMailCommand

class SmartSyncStrategy(private val context: Context,
                        private val dataManager: CommonDataManager) : ServerStrategy<Long> {

    override fun createCommand(params: LoadMailsParams<Long>, requestInitiator: RequestInitiator, isRefresh: Boolean): SyncCommand<*, *, *> {
        trackEvent(context, isRefresh)
        return SyncCommandBuilder.from(context).setRequestInitiator(requestInitiator).createSyncSmartCommand(params)
    }

    /**
     * The outcome of cmd is not checked, so success and failure trigger the same notification.
     */
    override fun onCommandResult(params: LoadMailsParams<Long>, cmd: BaseMailCommand<*, *>, isRefresh: Boolean) {
        if (isRefresh) {
            dataManager.notifyFolderRefreshed(params.containerId)
        } else {
            dataManager.notifyResourceChanged(MailMessage.getContentUri(params.account))
        }
    }

    @Analytics
    private fun trackEvent(context: Context, isRefresh: Boolean) {
        val map = LinkedHashMap<String, String>()
        val requestName = ServerRequestName()
        map.put("Event", requestName.getStatisticName(isRefresh).toString())
        val isUpdateRequest = requestName.isUpdateRequest
        if (context !is AnalyticsAware && !isUpdateRequest) {
            AnalyticsTracker.from(context).logEvent("MessageList_Event", map);
        }
    }
}
