package ru.pelraro.data.cmd.server

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The account's security info; the request for it is not built yet, only what it keeps in the
 * account's user data ("account_key_security_info").
 */
class SecurityInfoCommand {

    class SecurityInfo(val extraEmails: List<String>, val phones: List<String>, val isPassChangeNeeded: Boolean) {
        companion object {
            /**
             * Reads {"extra_emails": [..], "phones": [..], "need_pass_change": bool}; missing keys
             * give empty lists and false, text that is not JSON gives null.
             */
            @JvmStatic
            fun parse(json: String): SecurityInfo? = try {
                val obj = JSONObject(json)
                SecurityInfo(strings(obj.optJSONArray("extra_emails")), strings(obj.optJSONArray("phones")),
                        obj.optBoolean("need_pass_change"))
            } catch (e: JSONException) {
                null
            }

            private fun strings(array: JSONArray?): List<String> =
                    if (array == null) emptyList() else List(array.length()) { array.getString(it) }
        }
    }
}
