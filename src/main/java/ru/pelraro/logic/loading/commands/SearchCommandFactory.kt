/*
 * Runs a local search for a MailboxSearch container. When the search finishes, it records how many
 * items were found, stops the local search timer and announces that the account's mail messages
 * changed. createCommand runs first, and onResult then receives that command's outcome.
 */
package ru.pelraro.logic.loading.commands

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.SearchLocalCommand
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.ui.fragments.mailbox.MailboxContextHolder

class SearchCommandFactory(private val context: Context,
                           private val dataManager: CommonDataManager)
    : LoadCommandFactory<MailboxSearch> {

    override fun createCommand(params: LoadMailsParams<MailboxSearch>): BaseMailCommand<*, *> {
        return SearchLocalCommand(context, params)
    }

    override fun onResult(params: LoadMailsParams<MailboxSearch>, result: Any) {
        // The cast throws ClassCastException if result is not a CommonResponse, so callers must
        // pass the search command's own response.
        val commonResponce = result as AsyncDbHandler.CommonResponse<*, *>

        if (!commonResponce.isFailed()) {
            // On failure the earlier loaded count stays as it was; the timer stop and change
            // notification below still run.
            params.containerId.loadedItemsCount = commonResponce.getCount()
        }

        MailboxContextHolder.from(context).getLocalSearchTimer().stop()
        dataManager.notifyResourceChanged(MailMessage.getContentUri(params.account))
    }

    override fun getMimeTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message")
    }
}
