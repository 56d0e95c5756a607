/*
 * Applies a payment meta update to how a mail thread is represented in one folder. execute first
 * loads the thread row by id and account through a separate MailThread DAO. It then finds the
 * representation by folder id and the thread's generated id, passes its stored meta through
 * updateMeta, and writes it back. The params classes carry account, thread id and folder id
 * together with one of the three base update kinds.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import org.json.JSONObject
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "UpdatePaymentMetaInThreadRepresentationCmd")
class UpdatePaymentMetaInThreadRepresentationCmd(
    context: Context,
    private val params: UpdatePaymentMetaInThreadRepresentationCmd.ThreadParams
) : UpdatePaymentMetaBaseCmd<MailThreadRepresentation>(context, params, MailThreadRepresentation::class.java) {

    /**
     * If either the thread or its representation in the given folder is missing, nothing is
     * updated and 0 is returned. Only the first matching representation is changed.
     */
    override fun execute(table: Dao<MailThreadRepresentation, String>): AsyncDbHandler.CommonResponse<MailThreadRepresentation, String> {
        var updatedRows = 0
        findThread(params.threadId, params.account)?.let { thread ->
            table.queryBuilder()
                .where()
                .eq("folder_id", params.folderId)
                .and()
                .eq("mail_thread", thread.generatedId)
                .queryForFirst()?.let {
                    it.mailPaymentsMeta = updateMeta(it.mailPaymentsMeta)
                    updatedRows = table.update(it)
                    LOG.d("Updated rows: $updatedRows")
                }
        }
        return AsyncDbHandler.CommonResponse(updatedRows)
    }

    /**
     * The representation table is queried by the thread's generatedId, so the thread has to be
     * loaded first using its id and account.
     */
    private fun findThread(threadId: String, account: String): MailThread? {
        return getDao(MailThread::class.java)
            .queryBuilder()
            .where()
            .eq("_id", threadId)
            .and()
            .eq("account", account)
            .queryForFirst()
    }

    /**
     * folderId picks which of the thread's representations is updated.
     */
    interface ThreadParams : UpdatePaymentMetaBaseCmd.Params {

        val account: String

        val threadId: String

        val folderId: Long

    }

    class SingleThreadParams(
        override val account: String,
        private val lastMessageId: String,
        override val threadId: String,
        override val folderId: Long,
        index: Int,
        updatedMeta: JSONObject
    ) : UpdatePaymentMetaBaseCmd.SingleMetaParams(index, updatedMeta), ThreadParams

    class PushThreadParams(
        override val account: String,
        private val lastMessageId: String,
        override val threadId: String,
        override val folderId: Long,
        metaType: MailPaymentsMeta.Type,
        index: Int,
        updatedFields: JSONObject
    ) : UpdatePaymentMetaBaseCmd.PushMetaParams(metaType, index, updatedFields), ThreadParams

    class FullThreadParams(
        override val account: String,
        private val lastMessageId: String,
        override val threadId: String,
        override val folderId: Long,
        metaJsonArray: String
    ) : UpdatePaymentMetaBaseCmd.FullMetaParams(metaJsonArray), ThreadParams

    companion object {

        private val LOG = Log.getLog(UpdatePaymentMetaInThreadRepresentationCmd::class.java)

    }

}
