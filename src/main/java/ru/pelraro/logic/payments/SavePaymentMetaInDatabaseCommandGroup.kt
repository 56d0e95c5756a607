/*
 * Writes payment metadata into the local database for one message and, when a thread id is given,
 * for that message's thread representation. The params subtype picks the kind of update: one meta
 * object at an index, pushed fields for a typed meta at an index, or a whole array. The matching
 * UpdatePaymentMetaInMessageCmd and UpdatePaymentMetaInThreadRepresentationCmd variants are queued
 * at construction, message first. Each database response is turned into OK or ERROR from its OK
 * flag and its updated row count, and each one sets the status anew, so the status reflects the
 * most recently handled response. A companion helper finds the n-th meta of a given type in a JSON
 * array.
 */
package ru.pelraro.logic.payments

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.UpdatePaymentMetaInMessageCmd
import ru.pelraro.data.cmd.database.UpdatePaymentMetaInThreadRepresentationCmd
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "SavePaymentMetaInDatabaseCommandGroup")
class SavePaymentMetaInDatabaseCommandGroup(context: Context, params: PaymentParams) : MailboxCommand() {
    init {
        // The status remains NOT_EXECUTED when no command is queued or none reports back.
        setResult(CommandStatus.NOT_EXECUTED<Any>())

        // This is copied to a local value because Kotlin cannot smart-cast an interface property
        // to non-null. The null checks in every branch below rely on this local.
        val threadId = params.threadId
        // Only these three subtypes queue anything; any other PaymentParams implementation leaves
        // the group with no commands.
        if (params is SingleMetaUpdateParams) {
            addCommand(
                    UpdatePaymentMetaInMessageCmd(
                            context,
                            UpdatePaymentMetaInMessageCmd.SingleMessageParams(
                                    params.account,
                                    params.messageId,
                                    params.index,
                                    params.updatedMeta
                            )
                    )
            )
            // Without a thread id only the message row is updated; every branch applies the same
            // rule.
            if (threadId != null) {
                addCommand(
                        UpdatePaymentMetaInThreadRepresentationCmd(
                                context,
                                UpdatePaymentMetaInThreadRepresentationCmd.SingleThreadParams(
                                        params.account,
                                        params.messageId,
                                        threadId,
                                        params.folderId,
                                        params.index,
                                        params.updatedMeta
                                )
                        )
                )
            }
        } else if (params is MetaUpdateFromPushParams) {
            // Push updates carry the meta type along with the index and only the changed fields,
            // not a whole object.
            addCommand(
                    UpdatePaymentMetaInMessageCmd(
                            context,
                            UpdatePaymentMetaInMessageCmd.PushMessageParams(
                                    params.account,
                                    params.messageId,
                                    params.metaType,
                                    params.index,
                                    params.updatedFields
                            )
                    )
            )
            if (threadId != null) {
                addCommand(
                        UpdatePaymentMetaInThreadRepresentationCmd(
                                context,
                                UpdatePaymentMetaInThreadRepresentationCmd.PushThreadParams(
                                        params.account,
                                        params.messageId,
                                        threadId,
                                        params.folderId,
                                        params.metaType,
                                        params.index,
                                        params.updatedFields
                                )
                        )
                )
            }
        } else if (params is FullMetaArrayUpdateParams) {
            // The whole array text is passed with no index or type, unlike the two branches above.
            addCommand(
                    UpdatePaymentMetaInMessageCmd(
                            context,
                            UpdatePaymentMetaInMessageCmd.FullMessageParams(
                                    params.account,
                                    params.messageId,
                                    params.metaJsonArray
                            )
                    )
            )
            if (threadId != null) {
                addCommand(
                        UpdatePaymentMetaInThreadRepresentationCmd(
                                context,
                                UpdatePaymentMetaInThreadRepresentationCmd.FullThreadParams(
                                        params.account,
                                        params.messageId,
                                        threadId,
                                        params.folderId,
                                        params.metaJsonArray
                                )
                        )
                )
            }
        }
    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(command: BaseMailCommand<*, R>, selector: Command): R {
        val result = super.onExecuteCommand(command, selector)
        if (command is UpdatePaymentMetaInMessageCmd) {
            log.d("Got result from UpdatePaymentMetaInMessageCmd...")
            // This assumes both database commands return an AsyncDbHandler.CommonResponse. Any
            // other result type throws here, since this method has no catch.
            val response = result as AsyncDbHandler.CommonResponse<*, *>
            val value = response.count
            // A null count counts as zero, so success needs both an OK response and at least one
            // updated row. For example, isOK with count 0 yields ERROR.
            if (response.isOK() && (value ?: 0) > 0) {
                log.d("Result is OK! Updated rows: $value")
                setResult(CommandStatus.OK<Any>())
            } else {
                log.d("Result is not successful! Updated rows: $value")
                setResult(CommandStatus.ERROR<Any>())
            }
        } else if (command is UpdatePaymentMetaInThreadRepresentationCmd) {
            log.d("Got result from UpdatePaymentMetaInThreadRepresentationCmd...")
            val response = result as AsyncDbHandler.CommonResponse<*, *>
            val value = response.count
            // The thread update follows the same rule, and its status replaces the one set for the
            // message.
            if (response.isOK() && (value ?: 0) > 0) {
                log.d("Result is OK! Updated rows: $value")
                setResult(CommandStatus.OK<Any>())
            } else {
                log.d("Result is not successful! Updated rows: $value")
                setResult(CommandStatus.ERROR<Any>())
            }
        }

        return result
    }

    /**
     * These fields are common to every update kind; threadId decides whether the thread
     * representation is updated too.
     */
    interface PaymentParams {
        val account: String
        val messageId: String
        val threadId: String?
        val folderId: Long
    }

    data class SingleMetaUpdateParams(
        override val account: String,
        override val messageId: String,
        override val threadId: String?,
        override val folderId: Long,
        val index: Int,
        val updatedMeta: JSONObject
    ) : PaymentParams

    data class MetaUpdateFromPushParams(
        override val account: String,
        override val messageId: String,
        override val threadId: String?,
        override val folderId: Long,
        val index: Int,
        val metaType: MailPaymentsMeta.Type,
        val updatedFields: JSONObject
    ) : PaymentParams

    /**
     * metaJsonArray is JSON array text, as built by RequestPaymentMetaUpdateCommandGroup from its
     * filtered array.
     */
    data class FullMetaArrayUpdateParams(
        override val account: String,
        override val messageId: String,
        override val threadId: String?,
        override val folderId: Long,
        val metaJsonArray: String
    ) : PaymentParams

    companion object {
        private val log = Log.getLog(SavePaymentMetaInDatabaseCommandGroup::class.java)

        @Throws(JSONException::class)
        fun findNthIndexOfType(type: MailPaymentsMeta.Type, occurrence: Int, array: JSONArray): Int {
            var count = 0
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                if (type.toJsonValue() == jsonObject.optString("@type", "")) {
                    if (count == occurrence) {
                        return i
                    }

                    count++
                }
            }

            return -1
        }
    }
}
