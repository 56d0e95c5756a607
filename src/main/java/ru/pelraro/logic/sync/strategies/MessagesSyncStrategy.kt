/*
 * Creates the server sync command for the messages of a folder keyed by a Long id and handles its
 * completion. Each createCommand call first logs an analytics event, then builds the command
 * through SyncCommandBuilder with the given request initiator. On completion, a refresh reports
 * that the folder was refreshed, while any other load reports that the account's mail message
 * content changed.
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

class MessagesSyncStrategy(private val context: Context,
                           private val dataManager: CommonDataManager) : ServerStrategy<Long> {

    override fun createCommand(params: LoadMailsParams<Long>, requestInitiator: RequestInitiator, isRefresh: Boolean): SyncCommand<*, *, *> {
        trackEvent(context, isRefresh)
        return SyncCommandBuilder.from(context).setRequestInitiator(requestInitiator).createSyncMessagesCommand(params)
    }

    /**
     * The command is not inspected, so the same notification goes out whether it succeeded or
     * failed.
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
            AnalyticsTracker.from(context).logEvent("MessageList_Event", map)
        }
    }
}
