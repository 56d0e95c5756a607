/*
 * Applies a payment meta update to one stored mail message. execute finds the message row by id
 * and account, passes its stored meta array through the shared updateMeta, and writes the row
 * back. The nested params classes each pair one update kind from the base command with the
 * message's account and id.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import org.json.JSONObject
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "UpdatePaymentMetaInMessageCmd")
class UpdatePaymentMetaInMessageCmd(
    context: Context,
    private val params: UpdatePaymentMetaInMessageCmd.MessageParams
) : UpdatePaymentMetaBaseCmd<MailMessage>(context, params, MailMessage::class.java) {

    /**
     * Returns 0 when no message matches. Otherwise it returns the count from the DAO update, even
     * if updateMeta left the meta as it was.
     */
    override fun execute(table: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        var updatedRows = 0
        table.queryBuilder()
            .where()
            .eq("_id", params.messageId)
            .and()
            .eq("account", params.account)
            .queryForFirst()?.let {
                it.mailPaymentsMeta = updateMeta(it.mailPaymentsMeta)
                updatedRows = table.update(it)
                LOG.d("Updated rows: $updatedRows")
            }
        return AsyncDbHandler.CommonResponse(updatedRows)
    }

    /**
     * Each concrete params class extends one base params kind and also implements this interface.
     * updateMeta uses the base kind to pick its branch, and execute reads the row keys from here.
     */
    interface MessageParams : UpdatePaymentMetaBaseCmd.Params {

        val account: String

        val messageId: String

    }

    class SingleMessageParams(
        override val account: String,
        override val messageId: String,
        index: Int,
        updatedMeta: JSONObject
    ) : UpdatePaymentMetaBaseCmd.SingleMetaParams(index, updatedMeta), MessageParams

    class PushMessageParams(
        override val account: String,
        override val messageId: String,
        metaType: MailPaymentsMeta.Type,
        index: Int,
        updatedFields: JSONObject
    ) : UpdatePaymentMetaBaseCmd.PushMetaParams(metaType, index, updatedFields), MessageParams

    class FullMessageParams(
        override val account: String,
        override val messageId: String,
        metaJsonArray: String
    ) : UpdatePaymentMetaBaseCmd.FullMetaParams(metaJsonArray), MessageParams

    companion object {

        private val LOG = Log.getLog(UpdatePaymentMetaInMessageCmd::class.java)

    }

}
