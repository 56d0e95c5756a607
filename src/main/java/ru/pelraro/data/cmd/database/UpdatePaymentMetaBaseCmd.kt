/*
 * Turns a stored payment meta JSON array string into its updated form, based on the kind of Params
 * the command was built with. Subclasses load a row, pass its stored array to updateMeta and write
 * the returned string back. Single and push params pick the target entry with
 * SavePaymentMetaInDatabaseCommandGroup.findNthIndexOfType, using a meta type and an index. Single
 * params replace that entry whole and push params merge fields into it, in both cases only when
 * MailPaymentsMetaUtils.isStatusUpdateAllowed agrees. Full params replace the whole array.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.MailPaymentsMetaUtils
import ru.pelraro.logic.payments.SavePaymentMetaInDatabaseCommandGroup
import ru.pelraro.utils.JsonMerger
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "UpdatePaymentMetaBaseCmd")
abstract class UpdatePaymentMetaBaseCmd<T>(
    context: Context,
    params: UpdatePaymentMetaBaseCmd.Params,
    entityType: Class<T>
) : DatabaseCommand<UpdatePaymentMetaBaseCmd.Params, T, String>(context, entityType, params) {

    /**
     * For single and push params, sourceMetaArray must parse as a JSON array. The array comes back
     * re-serialised but unchanged when the type is unknown, when no entry is found (-1) or when
     * the status check refuses the change.
     */
    protected fun updateMeta(sourceMetaArray: String): String {
        return when (val params = params) {
            is SingleMetaParams -> {
                val array = JSONArray(sourceMetaArray)
                // The type is read from the updated meta's own "@type" field, and an empty string
                // is passed when that field is missing.
                val metaType = MailPaymentsMeta.Type.fromJsonValue(params.updatedMeta.optString("@type", ""))
                if (metaType != null) {
                    val indexOfSourceMeta = SavePaymentMetaInDatabaseCommandGroup.findNthIndexOfType(metaType, params.index, array)
                    if (indexOfSourceMeta != -1) {
                        val sourceMeta = array.getJSONObject(indexOfSourceMeta)
                        if (MailPaymentsMetaUtils.isStatusUpdateAllowed(sourceMeta, params.updatedMeta)) {
                            LOG.d("Updating single meta at index ${params.index} from $sourceMeta to ${params.updatedMeta}")
                            array.put(indexOfSourceMeta, params.updatedMeta)
                        } else {
                            LOG.w("Update restricted because of payment status conflict!")
                        }
                    }
                }
                array.toString()
            }
            is PushMetaParams -> {
                val array = JSONArray(sourceMetaArray)
                val indexOfSourceMeta = SavePaymentMetaInDatabaseCommandGroup.findNthIndexOfType(params.metaType, params.index, array)
                if (indexOfSourceMeta != -1) {
                    val sourceMeta = array.getJSONObject(indexOfSourceMeta)
                    if (MailPaymentsMetaUtils.isStatusUpdateAllowed(sourceMeta, params.updatedFields)) {
                        JsonMerger.merge(sourceMeta, params.updatedFields)
                        LOG.d("Updating meta from push, updated fields: ${params.updatedFields}")
                    } else {
                        LOG.w("Update restricted because of payment status conflict!")
                    }
                }
                array.toString()
            }
            is FullMetaParams -> {
                LOG.d("Updating full meta array from $sourceMetaArray to ${params.metaJsonArray}")
                // The source array is ignored, and the new string is returned as given without any
                // status check.
                params.metaJsonArray
            }
            else -> {
                // Any other Params implementation gives an empty string, and the subclasses store
                // that string as the new meta.
                LOG.w("Unknown params type!")
                ""
            }
        }
    }

    /**
     * Marker type: the concrete subclass picked decides which branch of updateMeta runs.
     */
    interface Params

    abstract class SingleMetaParams(val index: Int, val updatedMeta: JSONObject) : Params

    abstract class PushMetaParams(val metaType: MailPaymentsMeta.Type, val index: Int, val updatedFields: JSONObject) : Params

    abstract class FullMetaParams(val metaJsonArray: String) : Params

    companion object {

        private val LOG = Log.getLog(UpdatePaymentMetaBaseCmd::class.java)

    }

}
