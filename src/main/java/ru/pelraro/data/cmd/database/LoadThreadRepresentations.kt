/*
 * Builds a subquery of the ids of the account's threads. It then selects the folder's
 * representations whose mail_thread is in that subquery. The account filter is applied through the
 * thread table, because a representation is matched here only by folder and thread.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.cmd.LoadMailsParams

/** A page of the threads in a folder of the account, the one with the newest letter first. */
class LoadThreadRepresentations(context: Context, params: LoadMailsParams<Long>)
    : DatabaseCommand<LoadMailsParams<Long>, MailThreadRepresentation, Any?>(context, MailThreadRepresentation::class.java, params) {

    override fun request(dao: Dao<MailThreadRepresentation, Any?>): AsyncDbHandler.CommonResponse<MailThreadRepresentation, Any?> {
        // getDao reaches the thread table of the same database. Selecting only id lets the builder
        // serve as an IN subquery.
        val threadsOfAccount = getDao(MailThread::class.java).queryBuilder().selectColumns("id")
        threadsOfAccount.where().eq("account", params.account)
        // Sorting by last descending puts the thread with the newest letter first, before offset
        // and limit cut the page.
        return AsyncDbHandler.CommonResponse(dao.queryBuilder()
                .orderBy("last", false)
                .offset(params.offset.toLong())
                .limit(params.limit.toLong())
                .where()
                .eq("folder_id", params.containerId)
                .and()
                .`in`("mail_thread", threadsOfAccount)
                .query())
    }
}
