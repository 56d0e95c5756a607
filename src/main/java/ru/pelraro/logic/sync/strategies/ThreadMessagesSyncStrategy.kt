/*
 * Creates the sync command for the messages of one thread keyed by a String id and handles its
 * completion. Each createCommand call logs an analytics event, then builds the command through
 * SyncCommandBuilder with the given request initiator. After a refresh, the thread itself is
 * reported as refreshed; after any other load, the account's mail message content is reported as
 * changed.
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

class ThreadMessagesSyncStrategy(private val context: Context,
                                 private val dataManager: CommonDataManager) : ServerStrategy<String> {

    override fun createCommand(params: LoadMailsParams<String>, requestInitiator: RequestInitiator, isRefresh: Boolean): SyncCommand<*, *, *> {
        trackEvent(context, isRefresh)
        return SyncCommandBuilder.from(context).setRequestInitiator(requestInitiator).createSyncThreadMessagesCommand(params)
    }

    /**
     * cmd is not inspected, so failures produce the same notification as successes.
     */
    override fun onCommandResult(params: LoadMailsParams<String>, cmd: BaseMailCommand<*, *>, isRefresh: Boolean) {
        if (isRefresh) {
            dataManager.notifyThreadRefreshed(params.containerId)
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
