/*
 * Queues one push-auth info request per profile login, then records each login's account auth type
 * as that request runs. The results go into a map that is already exposed as this command's
 * result.
 */
package ru.pelraro.logic.auth

import android.content.Context
import ru.pelraro.auth.request.AuthType
import ru.pelraro.auth.request.PushAuthInfoRequest
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.serverapi.ServerApiUtils

class AuthTypeCheckCommand(profileList: List<MailboxProfile>, context: Context) : MailboxCommand() {

    /**
     * Keyed by login, so duplicate logins keep only the last request's outcome.
     */
    private val authTypesByLogin = mutableMapOf<String, AccountAuthType>()
    init {
        profileList.forEach {
            val login = it.login
            addCommand(PushAuthInfoRequest(context, PushAuthInfoRequest.Params(login)))
        }
        // The result is the same map instance, so it gains entries only after the child requests
        // execute.
        result = authTypesByLogin
    }

    override fun <R> onExecuteCommand(command: BaseMailCommand<*, R>?, selector: ExecutorSelector?): R? {
        val result = super.onExecuteCommand(command, selector)
        // The cast holds because init adds only PushAuthInfoRequest children.
        val request = command as PushAuthInfoRequest
        val login = request.params.login
        // A login stays unsupported unless the server reports an available push auth
        authTypesByLogin[login] = AccountAuthType.ACCOUNT_UNSUPPORTED
        if (ServerApiUtils.statusOK(result)) {
            val requestResult = (result as CommandStatus.OK<*>).data as PushAuthInfoRequest.Result
            if (requestResult.isAvailable && requestResult.isEnabled) {
                // Example: available, enabled and PASSWORD gives PASSWORD; any other auth type
                // gives SMS.
                authTypesByLogin[login] = if (requestResult.authType == AuthType.PASSWORD)
                    AccountAuthType.PASSWORD else AccountAuthType.SMS
            }
        }
        // The child's status is passed on unchanged.
        return result
    }
}
