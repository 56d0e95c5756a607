/*
 * Fetches the account's security state from the new API and returns it parsed as SecurityInfo. It
 * also writes three entries into the Android account's user data, so readers of the account see
 * the latest reply. The whole body is stored as text, and the two flags are stored as the strings
 * true or false.
 */
package ru.pelraro.data.cmd.server

import android.accounts.Account
import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.auth.Authenticator
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * Asks the new API about the account's security: {"extra_emails", "phones", "need_pass_change",
 * "2fa_enabled", "has_filters"}; keeps them in the account's user data ("account_key_security_info",
 * "account_key_two_factor_enabled", "account_has_filters"), where the conditions' variables read them.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "user", "security")
class SecurityInfoCommand(context: Context, mailboxContext: MailboxContext)
    : GetServerRequest<ServerCommandEmailParams, SecurityInfoCommand.SecurityInfo>(context,
        ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getAuthData(mailboxContext))) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): SecurityInfo {
        try {
            val body = JSONObject(response.body).getJSONObject("body")
            // body.toString() is always valid JSON, so parse does not return null here; missing
            // list keys give empty lists.
            val info = SecurityInfo.parse(body.toString())!!
            // The account is identified by the request's login and a fixed account type.
            val account = Account(params.login, "com.my.mail")
            val accounts = Authenticator.from(context)
            accounts.setUserData(account, "account_key_security_info", body.toString())
            // A missing 2fa_enabled or has_filters key throws here, after the full body has
            // already been stored, and the request then fails with PostExecuteException.
            accounts.setUserData(account, "account_key_two_factor_enabled", body.getBoolean("2fa_enabled").toString())
            accounts.setUserData(account, "account_has_filters", body.getBoolean("has_filters").toString())
            return info
        } catch (e: JSONException) {
            throw NetworkCommand.PostExecuteException(e.message)
        }
    }

    /**
     * Only the extra emails, the phones and the password flag are kept in the object; the other
     * keys are kept only in the stored user data.
     */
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

            /**
             * A null array gives an empty list; getString coerces non-string elements, so 5
             * becomes "5".
             */
            private fun strings(array: JSONArray?): List<String> =
                    if (array == null) emptyList() else List(array.length()) { array.getString(it) }
        }
    }
}
