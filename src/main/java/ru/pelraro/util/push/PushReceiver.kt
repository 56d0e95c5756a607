/*
 * onReceive dispatches on the type extra: new_mail builds a NewMailPush for onNewMail, while
 * payment_meta builds an UpdatePaymentMetaPushMessage and lets it visit a PushMessageHandler.
 * onNewMail stores the letter through the data manager's command runner and, once the command
 * reports back, notifies listeners of the account's message URI and starts the prefetch. Numbers
 * arrive as strings and go through the Bundle.long helper.
 */
package ru.pelraro.util.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.action.InsertMailEntitiesDbAction
import ru.pelraro.data.cmd.server.parser.NewMailPushParser
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.sqlitehelper.DatabaseHelper
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.FolderDataManager
import ru.pelraro.logic.prefetch.PushPrefetch
import ru.pelraro.logic.prefetch.StateContainer
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandObserver
import ru.pelraro.utils.Locator

/**
 * The app's push entry: the device's push service delivers the data of each push here, its fields
 * as the string extras of a broadcast. A new-mail push becomes an unread letter of its account,
 * stored at once for the lists, and starts the push prefetch of the account's mailbox; a push of a
 * letter's payment data goes to the app's push handling. Other pushes, and a new-mail push for an
 * account the app does not have, are dropped.
 */
class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // With no extras there is nothing to read, so the broadcast is ignored.
        val data = intent.extras ?: return
        val app = context.applicationContext
        // Every field of a new-mail push may be missing: strings stay null and numbers become 0. A
        // payment_meta push is dropped when any required field, or the meta type's lookup, comes
        // back null. Its id is parsed as a long and cut to an Int, so 4294967297 becomes 1.
        when (data.getString("type")) {
            "new_mail" -> onNewMail(app, NewMailPush(data.getString("message_id"), data.long("folder_id"),
                    data.getString("account"), data.getString("thread_id"), data.long("timestamp"), data.getString("sender"),
                    data.getString("subject"), data.getString("snippet"), data.getString("has_attachments") == "true",
                    MailItemTransactionCategory.from(data.getString("category") ?: "")))
            "payment_meta" -> UpdatePaymentMetaPushMessage(data.long("id").toInt(), data.getString("account") ?: return,
                    data.getString("message_id") ?: return, data.getString("thread_id"), data.long("folder_id"),
                    MailPaymentsMeta.Type.fromJsonValue(data.getString("meta_type") ?: return) ?: return,
                    data.long("index").toInt(), data.getString("fields") ?: return).accept(PushMessageHandler(app))
        }
    }

    private fun onNewMail(context: Context, push: NewMailPush) {
        val dataManager = CommonDataManager.from(context)
        // A push with no account, or for an account the data manager does not return, ends here
        // without storing anything.
        val profile = dataManager.getMailboxProfile(push.profileId ?: return) ?: return
        // NewMailPushParser turns the push into the MailMessage the command stores.
        dataManager.runCommand(StoreLetter(context, NewMailPushParser(context).toMailMessage(push)), object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                // Runs only after the store command reports, so anything reloading on this
                // notification finds the letter stored.
                dataManager.notifyResourceChanged(MailMessage.getContentUri(profile.login))
                val mailbox = FolderDataManager(profile)
                val prefetch = Locator.locate(context, StateContainer::class.java)
                // The push state is set before prefetch is called, so this call runs with it in
                // place.
                prefetch.state = PushPrefetch(prefetch, dataManager, mailbox)
                prefetch.prefetch(mailbox)
            }
        })
    }

    /**
     * Absent or non-numeric extras become 0, e.g. folder_id "12a" gives 0L, so a bad number never
     * stops the push.
     */
    private fun Bundle.long(key: String) = getString(key)?.toLongOrNull() ?: 0L

    /** Stores the letter, or brings the stored one of its id up to date. */
    private class StoreLetter(private val context: Context, message: MailMessage)
        : DatabaseCommand<MailMessage, MailMessage, Any>(context, MailMessage::class.java, message) {
        /**
         * Insertion goes through InsertMailEntitiesDbAction, given a one-element list holding the
         * command's params.
         */
        override fun request(dao: Dao<MailMessage, Any>): CommonResponse<MailMessage, Any> =
                CommonResponse(InsertMailEntitiesDbAction(Locator.locate(context, DatabaseHelper::class.java)).insertEntities(listOf(params)))
    }
}
