/*
 * Recomputes one thread's snooze date from its messages within a single account. It reads the
 * message table through one DAO and writes the thread table through the other.
 */
package ru.pelraro.data.cmd.database.reminder

import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread

class ThreadSnoozeUpdater(private val account: String,
                          private val messagesDao: Dao<MailMessage, Any>,
                          private val threadDao: Dao<MailThread, Any>
) {
    // The thread takes the latest snooze date among its messages, or 0 if it has none
    fun updateSnoozeDateForThread(threadId: String): Int {
        val threadSnoozeDate = messagesDao.queryBuilder().apply {
            // Descending order puts the largest snooze_date first, so queryForFirst yields the
            // maximum; messages at 100 and 300 give 300.
            orderBy("snooze_date", false)
            // Only snooze_date is loaded, so the returned message has no other fields filled.
            selectColumns("snooze_date")
                    .where()
                    .eq("mail_thread_id", threadId).and()
                    .eq("account", account)
        }.queryForFirst()?.snoozeDate ?: 0L

        val updateResult = threadDao.updateBuilder().apply {
            where()
                    .eq("account", account).and()
                    .eq("_id", threadId)
            updateColumnValue("snooze_date", threadSnoozeDate)
        }.update()
        // This is the number of thread rows updated, which is 0 if no thread has this id under the
        // account.
        return updateResult
    }
}
