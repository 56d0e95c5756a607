/*
 * Stores a karma unsubscribe request for the current profile and schedules it for sync. The
 * constructor queues an insert of a KarmaUnsubscribeInfo holding the login, message id and sender.
 * Once the insert reports at least one row, a KARMA_UNSUBSCRIBE sync action is queued that refers
 * to the stored info's id. Any non-null result from that action then queues the default prefetch
 * commands. Each step depends on the one before, and this class never sets its own result.
 */
package ru.pelraro.logic.cmd.karma

import android.content.Context
import org.json.JSONException
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.InsertSyncActionToDb
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand
import ru.pelraro.data.cmd.database.sync.base.SyncReferenceInfoFactory
import ru.pelraro.data.entities.KarmaUnsubscribeInfo
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.sync.SyncActionType
import ru.pelraro.logic.content.sync.SyncParams
import ru.pelraro.logic.prefetch.PrefetchCommandBuilder
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.MailboxCommand

internal class KarmaUnsubscribeCommand(private val context : Context,
                                       private val mailboxContext: MailboxContext,
                                       private val params: SyncParams) : MailboxCommand() {

    init {
        // The login comes from the mailbox profile, while message id and sender come from the sync
        // params.
        val info = KarmaUnsubscribeInfo(mailboxContext.profile.login, params.messageId, params.sender)
        addCommand(SyncReferenceInfoFactory.instance.createInsertCommand(context, info))
    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(cmd: BaseMailCommand<*, R>?, selector: Command?): R {
        val result = super.onExecuteCommand(cmd, selector)
        if (cmd is InsertSyncReferenceInfoCommand) {
            if (result is AsyncDbHandler.CommonResponse<*, *>) {
                val r = result as AsyncDbHandler.CommonResponse<*, *>
                // A zero count stops the chain here, with no sync action and no prefetch.
                if (r.getCount() > 0) {
                    // The id is read from the stored item, so the sync action can only be built
                    // after the insert completes.
                    val info: KarmaUnsubscribeInfo? = r.getItem() as KarmaUnsubscribeInfo?
                    info?.let {
                        val actionType = SyncActionType.KARMA_UNSUBSCRIBE
                        // This local params shadows the constructor's SyncParams inside the let
                        // block.
                        val params = InsertSyncActionToDb.Params(actionType, info.id, mailboxContext.profile.login)
                        addCommand(InsertSyncActionToDb(context, params))
                    }
                }
            }
        } else if (cmd is InsertSyncActionToDb) {
            // Any non-null result continues the chain; success is not checked.
            result?.let { addPrefetchCommands() }
        }
        return result
    }

    private fun addPrefetchCommands() {
        val commandBuilder = PrefetchCommandBuilder(context, mailboxContext)
        commandBuilder.buildDefaultCommands().forEach {
            addCommand(it)
        }
    }
}
