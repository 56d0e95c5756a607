/*
 * Sets a new snooze date on one message of an account, then brings its thread's snooze date in
 * line through ThreadSnoozeUpdater. The message is loaded, changed and saved with the given DAO.
 * The thread step gets further DAOs through getDao. The response carries the message's snooze date
 * from before the change.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread

class UpdateSnoozeDbCmd(context: Context, params: Params) : DatabaseCommand<UpdateSnoozeDbCmd.Params, MailMessage, String>(
        context, MailMessage::class.java, params
) {
    override fun execute(dao: Dao<MailMessage, String>):
            CommonResponse<MailMessage, String> {
        val message = dao.queryBuilder().where().eq("_id", params.messageId).and()
                .eq("account", params.accountName).queryForFirst()

        // Returns the previous snooze date, or -1 if the message was not found
        val oldSnooze = if (message != null) {
            // apply returns its receiver, the value read before the block runs, so the old date
            // survives even though the block overwrites the field.
            message.snoozeDate.apply {
                message.snoozeDate = params.snoozeDate
                // The message is saved before the thread step because that step reads the message
                // table to find the latest snooze date.
                dao.update(message)
                if (!message.mailThreadId.isNullOrBlank()) {
                    updateThreadSnooze(message.mailThreadId!!)
                }
            }
        } else {
            -1L
        }

        return CommonResponse(oldSnooze)
    }

    private fun updateThreadSnooze(threadId: String): Int {
        val messagesDao = getDao(MailMessage::class.java)
        val threadDao = getDao(MailThread::class.java)
        val accountName = params.accountName
        // The updated row count is returned here, but execute does not use it.
        return ThreadSnoozeUpdater(
                accountName, messagesDao, threadDao)
                .updateSnoozeDateForThread(threadId)
    }

    data class Params(val accountName: String,
                      val messageId: String,
                      val snoozeDate: Long)
}
