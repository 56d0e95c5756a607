/*
 * Builds karma degradations for newsletter mail that an account moved to trash. Single messages
 * each count with weight 1; they are the new newsletter messages in trash whose changes bitmask
 * contains CHANGE_MOVED. Threads contribute through trashed newsletter representations joined with
 * the account's MailThread rows. Each is weighted by its unread count and keyed by its last
 * message id. Both lists are concatenated, messages first, into one response.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation

class CollectBadKarmaSendersCommand(context: Context, account: String)
    : DatabaseCommand<String, MailMessage, String>(context, MailMessage::class.java, account) {

    override fun query(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        val messageFlags = MailMessage.CHANGE_MOVED
        // find new newsletter mails of the account in the trash with the change flag set
        val unreadMessagesQuery = dao.queryBuilder()
        // The raw clause keeps only rows where every bit of messageFlags is also set in changes.
        unreadMessagesQuery
                .where()
                .eq("account", params)
                .and()
                .eq("mFolder", MailBoxFolder.FOLDER_ID_TRASH)
                .and()
                .eq("is_newsletter", true)
                .and()
                .eq("is_new", true)
                .and()
                .raw("changes & " + messageFlags + " == " + messageFlags)
        // A null query result is treated as an empty list.
        val degradedMessages = unreadMessagesQuery.query()
                ?: emptyList()
        // get karma degradation
        val messageDegradations = degradedMessages.map { KarmaDegradation(it.from, it.getId(), 1) }
        // collect newsletter threads of the account in the same folder
        val threadQuery = getDao(MailThread::class.java).queryBuilder()
        threadQuery.where()
                .eq("account", params)
        val trashedThreadsQuery = getDao(MailThreadRepresentation::class.java).queryBuilder()
                .join(threadQuery)
                .where()
                .eq("folder_id", MailBoxFolder.FOLDER_ID_TRASH)
                .and()
                .eq("is_newsletter", true)
                .and()
                .raw("changes & " + messageFlags + " == " + messageFlags)

        val threads = trashedThreadsQuery.query()
                ?: emptyList()
        // accumulate karma degradation
        val threadDegradations = threads.map { KarmaDegradation(it.from, it.lastMessageId, it.unreadCount) }
        // A sender found several times yields several entries; nothing is merged here.
        val accumulatedActions = messageDegradations + threadDegradations
        return AsyncDbHandler.CommonResponse(accumulatedActions)
    }
}
