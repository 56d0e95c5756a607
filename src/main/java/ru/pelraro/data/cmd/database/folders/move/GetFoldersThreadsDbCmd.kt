/*
 * Collects, for each requested folder, the ids of the mail threads filed in it that belong to the
 * current account. query loops over the FolderInfo params and, for each folder id, queries
 * MailThreadRepresentation rows restricted by that folder and by a subquery that selects the ids
 * of MailThread rows whose account equals the profile login. The map from folder id to thread ids
 * is wrapped in a CommonResponse. Only folderId of each FolderInfo is read.
 */
package ru.pelraro.data.cmd.database.folders.move

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.folders.FolderInfo
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.MailboxContext

class GetFoldersThreadsDbCmd(context: Context, params: List<FolderInfo>, private val mailboxContext: MailboxContext) :
                DatabaseCommand<List<FolderInfo>, MailMessage, String>(context, MailMessage::class.java, params) {


    override fun query(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        val foldersWithThreads = HashMap<Long, List<String>>()
        for (param: FolderInfo in params) {
            val threads = loadThreadIds(param.folderId)
            // A folder id repeated in params is queried again and its entry is overwritten, so the
            // map keeps one list per id.
            foldersWithThreads[param.folderId] = threads
        }
        return AsyncDbHandler.CommonResponse<MailMessage, String>(foldersWithThreads)
    }

    private fun loadThreadIds(folderId: Long): List<String> {
        val messageIdsQuery = buildThreadRepresentationQuery(folderId)
        val closeableIterator = messageIdsQuery.iterator()
        val result = ArrayList<String>()
        while (closeableIterator.hasNext()) {
            val threadInfo = closeableIterator.next()
            result.add(threadInfo.mailThreadId)
        }
        return result
    }

    private fun buildThreadRepresentationQuery(folderId: Long): QueryBuilder<MailThreadRepresentation, Any> {
        val dao = getDao(MailThreadRepresentation::class.java)
        val query = dao.queryBuilder()
        // The in clause matches the representation's mail_thread column against the ids selected
        // by the subquery, so representations whose thread belongs to another account are
        // excluded.
        query.where()
                .eq("folder_id", folderId)
                .and()
                .`in`("mail_thread", buildThreadSubQuery().selectColumns("id"))
        return query
    }

    private fun buildThreadSubQuery(): QueryBuilder<MailThread, Any> {
        val dao = getDao(MailThread::class.java)
        val query = dao.queryBuilder()
        query.where()
                .eq("account", mailboxContext.profile.login)
        return query
    }
}
