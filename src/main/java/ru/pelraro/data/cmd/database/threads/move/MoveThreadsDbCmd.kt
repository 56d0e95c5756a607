/*
 * For each id, request looks the thread up by id and account and loads its representations in the
 * source and target folders through representationIn. It rewrites or merges them, then moves the
 * thread's letters with one update. Ids are handled in list order and independently, so a missing
 * thread or source representation skips only that id.
 */
package ru.pelraro.data.cmd.database.threads.move

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import java.util.concurrent.Executor

/**
 * Moves threads of an account from one folder to another in the database: each thread's
 * representation goes to the target folder (merged into the one already there, which keeps the
 * later date) and its letters in the source folder go along. Answers with the count of threads
 * moved; threads without a representation in the source folder are skipped. Runs on the task
 * executor it is given.
 */
class MoveThreadsDbCmd(context: Context, params: ThreadsMoveParams, private val taskExecutor: Executor) :
        DatabaseCommand<MoveThreadsDbCmd.ThreadsMoveParams, MailThreadRepresentation, Int>(
                context, MailThreadRepresentation::class.java, params) {

    override fun request(dao: Dao<MailThreadRepresentation, Int>): AsyncDbHandler.CommonResponse<MailThreadRepresentation, Int> {
        val threadsDao = getDao(MailThread::class.java)
        val messagesDao = getDao(MailMessage::class.java)
        var moved = 0
        for (threadId in params.threadIds) {
            // The account condition means an id of another account is skipped like an unknown one.
            val thread = threadsDao.queryBuilder().where()
                    .eq("_id", threadId).and().eq("account", params.account)
                    .queryForFirst() ?: continue
            val source = representationIn(dao, params.fromFolderId, thread) ?: continue
            val target = representationIn(dao, params.toFolderId, thread)
            if (target == null) {
                // With no target representation, the source row is reused by changing its folder,
                // so there is still one row per thread and folder.
                source.folderId = params.toFolderId
                dao.update(source)
            } else {
                // Merge example: a target with last 100 and a source with last 150 leave one
                // target row with last 150, and the source row is deleted.
                target.last = maxOf(target.last, source.last)
                dao.update(target)
                dao.delete(source)
            }
            // Only letters still in the source folder move; the thread's letters in other folders
            // stay where they are.
            messagesDao.updateBuilder().apply {
                updateColumnValue("mFolder", params.toFolderId)
                where().eq("account", params.account).and().eq("mail_thread_id", threadId)
                        .and().eq("mFolder", params.fromFolderId)
            }.update()
            // A thread counts as moved even when no letter row changed.
            moved++
        }
        return AsyncDbHandler.CommonResponse(moved)
    }

    /**
     * Representations are matched by the thread's generatedId, not by the string id from params.
     */
    private fun representationIn(dao: Dao<MailThreadRepresentation, Int>, folderId: Long, thread: MailThread) =
            dao.queryBuilder().where()
                    .eq("folder_id", folderId).and().eq("mail_thread", thread.generatedId)
                    .queryForFirst()

    /**
     * Replaces the single DATABASE executor of DatabaseCommand with the executor passed in.
     */
    override fun selectCodeExecutor(selector: Command): CodeExecutor = CommandExecutor(taskExecutor)

    /**
     * isUndo tells a move that takes back an earlier one; the database change is the same.
     */
    data class ThreadsMoveParams(val account: String,
                                 val threadIds: List<String>,
                                 val fromFolderId: Long,
                                 val toFolderId: Long,
                                 val isUndo: Boolean)
}
