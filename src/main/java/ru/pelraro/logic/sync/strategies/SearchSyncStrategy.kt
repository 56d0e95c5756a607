/*
 * Creates the server search sync command for a MailboxSearch container and applies its outcome.
 * When the command returns OK, the first returned search carries the server's hit count, which is
 * copied into the container and saved through SearchResultHolder. Whatever the outcome, the server
 * search timer is stopped and a mail message change is announced for the account.
 */
package ru.pelraro.logic.sync.strategies

import android.content.Context
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.CheckNewBase
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.SearchResultHolder
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.ui.fragments.mailbox.MailboxContextHolder

class SearchSyncStrategy(private val context: Context,
                         private val dataManager: CommonDataManager) : ServerStrategy<MailboxSearch> {

    override fun createCommand(params: LoadMailsParams<MailboxSearch>, requestInitiator: RequestInitiator, isRefresh: Boolean): SyncCommand<*, *, *>
            = SyncCommandBuilder.from(context).setRequestInitiator(requestInitiator).createSyncSearchCommand(params)

    override fun onCommandResult(params: LoadMailsParams<MailboxSearch>, cmd: BaseMailCommand<*, *>, isRefresh: Boolean) {
        cmd.result.apply {
            if (this is CommandStatus.OK<*>) {
                // Expects the OK data to be a ResultCheckNewHolder whose first item is a
                // MailboxSearch; a different data type fails the cast, and with no items the [0]
                // lookup throws.
                val search = (getData() as CheckNewBase.ResultCheckNewHolder<*, *>).getItems()[0] as MailboxSearch
                params.containerId.serverItemsCount = search.serverItemsCount
                SearchResultHolder(search).save(context)
            }
        }
        // Runs for OK and non-OK results alike, so the timer stops even when the search failed.
        MailboxContextHolder.from(context).getServerSearchTimer().stop()
        dataManager.notifyResourceChanged(MailMessage.getContentUri(params.account))
    }
}
