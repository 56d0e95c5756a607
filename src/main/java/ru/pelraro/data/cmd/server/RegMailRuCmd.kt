/*
 * Registers a mailbox in two steps run by one MailboxCommand. CheckEmailRequest asks whether the
 * login is taken, and only a false answer queues SignupRequest with the same account data.
 * onExecuteCommand sees each finished request, keeps the check's answer in a field and overwrites
 * the result after each step, so the final Result reflects the last request that ran. The signup
 * form goes in the request body as URL-encoded text.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import android.net.Uri
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.auth.AccountData
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.serverapi.ServerRequestParams

/**
 * Starts registering a mailbox: asks the server whether the address is taken and, when it is
 * free, sends the registration, after which the server texts a code to the phone. The result
 * tells whether the address was taken and whether the phone is to be confirmed by the
 * verification library.
 */
class RegMailRuCmd(context: Context?, private val accountData: AccountData) : MailboxCommand() {

    class CheckEmailResult(val isEmailExist: Boolean)

    /** [checkEmailResult] is null when the server could not tell. */
    class Result(val checkEmailResult: CheckEmailResult?, val isNeedUseLibVerify: Boolean)

    /**
     * A null context throws here; only the application context is kept, so the command holds on to
     * no activity.
     */
    private val context = context!!.applicationContext
    /**
     * Set by the check step and read again by the signup step, which runs later.
     */
    private var checkEmailResult: CheckEmailResult? = null

    init {
        addCommand(CheckEmailRequest(this.context, accountData.login))
    }

    override fun <T> onExecuteCommand(command: BaseMailCommand<*, T>, selector: Command): T {
        // A status that is not OK, or a result that is not a status, leaves data null.
        val status = super.onExecuteCommand(command, selector) as? CommandStatus<*>
        val data = (status as? CommandStatus.OK<*>)?.data
        if (command is CheckEmailRequest) {
            // Null when the check did not succeed, so Result tells an unknown answer apart from a
            // taken address.
            checkEmailResult = (data as? Boolean)?.let { CheckEmailResult(it) }
            // Only an explicit false queues the signup; a true answer or a failed check ends the
            // command with the result set just below.
            if (data == false) {
                addCommand(SignupRequest(context, accountData))
            }
            // Set now so that a command that stops after the check still has a result; a later
            // signup replaces it.
            setResult(Result(checkEmailResult, false))
        } else if (command is SignupRequest) {
            // isNeedUseLibVerify is true only when the signup returned OK with true; a failed
            // signup gives false.
            setResult(Result(checkEmailResult, data == true))
        }
        // The status is returned unchanged, so the caller still sees each request's outcome.
        @Suppress("UNCHECKED_CAST")
        return status as T
    }

    /** `{"exists": <bool>}` */
    @ServerRequestMarker
    @UrlPath("api", "v1", "signup", "check")
    class CheckEmailRequest(context: Context, email: String) :
            GetServerRequest<CheckEmailRequest.Params, Boolean>(context, Params(email)) {

        /**
         * Built with a null login and null credentials, so the check is made without an account.
         */
        class Params(@field:Param(name = "email") val email: String) : ServerRequestParams(null, null)

        @Throws(NetworkCommand.PostExecuteException::class)
        override fun onPostExecuteRequest(response: NetworkCommand.Response): Boolean {
            try {
                return JSONObject(response.getBody()).getBoolean("exists")
            } catch (e: JSONException) {
                throw NetworkCommand.PostExecuteException(e.message)
            }
        }
    }

    /** Posts the new mailbox; `{"need_libverify": <bool>}` once the code is on its way to the phone. */
    @ServerRequestMarker
    @UrlPath("api", "v1", "signup")
    class SignupRequest(context: Context, accountData: AccountData) :
            GetServerRequest<AccountData, Boolean>(context, accountData) {

        /**
         * Values are percent-encoded by Uri.Builder: login a, password p b and phone +100 give
         * login=a&password=p%20b&phone=%2B100.
         */
        override fun getRequestBody(): ByteArray = Uri.Builder()
                .appendQueryParameter("login", params.login)
                .appendQueryParameter("password", params.password)
                .appendQueryParameter("phone", params.phone)
                .build().encodedQuery!!.toByteArray()

        @Throws(NetworkCommand.PostExecuteException::class)
        override fun onPostExecuteRequest(response: NetworkCommand.Response): Boolean {
            try {
                return JSONObject(response.getBody()).getBoolean("need_libverify")
            } catch (e: JSONException) {
                throw NetworkCommand.PostExecuteException(e.message)
            }
        }
    }
}
