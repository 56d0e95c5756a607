/*
 * The same paging query as for a folder, but matched on mail_thread_id, with the thread's string
 * id as the container.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.cmd.LoadMailsParams

/** A page of the letters of a thread of the account, newest first. */
class LoadThreadMessages(context: Context, params: LoadMailsParams<String>)
    : DatabaseCommand<LoadMailsParams<String>, MailMessage, Any?>(context, MailMessage::class.java, params) {

    override fun request(dao: Dao<MailMessage, Any?>): AsyncDbHandler.CommonResponse<MailMessage, Any?> {
        // With offset 0 and limit 10 the query returns the thread's ten newest letters; a thread
        // with no letters gives an empty list.
        return AsyncDbHandler.CommonResponse(dao.queryBuilder()
                .orderBy("date", false)
                .offset(params.offset.toLong())
                .limit(params.limit.toLong())
                .where()
                .eq("account", params.account)
                .and()
                .eq("mail_thread_id", params.containerId)
                .query())
    }
}
