/*
 * Filters JSON payment metadata down to entries with a known "@type", and decides whether an
 * update may change a stored status.
 */
package ru.pelraro.logic.content

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import ru.pelraro.logic.content.MailPaymentsMeta.Status
import ru.pelraro.logic.content.MailPaymentsMeta.Type
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "MailPaymentsMetaUtils", logLevel = Level.D)
internal object MailPaymentsMetaUtils {
    private val log = Log.getLog(MailPaymentsMetaUtils::class.java)

    @Throws(JSONException::class)
    fun filterKnownMetas(metaArray: JSONArray): JSONArray {
        val knownPaymentsMetasArray = JSONArray()
        // Entries keep their order. A missing "@type" does not throw, so that entry survives only
        // if Type.fromJsonValue accepts the fallback value. A non-object element throws
        // JSONException to the caller.
        for (i in 0 until metaArray.length()) {
            val meta = metaArray.getJSONObject(i)
            val type = meta.optString("@type")
            if (Type.fromJsonValue(type) != null) {
                knownPaymentsMetasArray.put(meta)
            }
        }
        return knownPaymentsMetasArray
    }

    fun isStatusUpdateAllowed(sourceMeta: JSONObject, updatedFields: JSONObject): Boolean {
        try {
            // The transition is checked only when both sides have a status; otherwise, or after a
            // logged JSONException, the update is allowed.
            if (sourceMeta.has("status") && updatedFields.has("status")) {
                val currentStatus = Status.fromJsonValue(sourceMeta.getString("status"))
                val newStatus = Status.fromJsonValue(updatedFields.getString("status"))
                return isTransitionAllowed(currentStatus, newStatus)
            }
        } catch (e: JSONException) {
            log.e("Error has occurred!", e)
        }
        return true
    }

    /**
     * SUCCESS is final: SUCCESS to SUCCESS passes, SUCCESS to anything else fails, and every other
     * status may move anywhere.
     */
    private fun isTransitionAllowed(status: Status, newStatus: Status): Boolean {
        return status != Status.SUCCESS || newStatus == Status.SUCCESS
    }
}
