/*
 * Acts as the shared base for the security variables: it reads the current account's
 * "account_key_security_info" user data, parses it into SecurityInfo and passes the result to a
 * subclass hook.
 */
package ru.pelraro.logic.markdown.account

import android.accounts.Account
import android.content.Context
import ru.pelraro.auth.AccountManager2
import ru.pelraro.data.cmd.server.SecurityInfoCommand.SecurityInfo
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import java.util.regex.Matcher

abstract class SecurityInfoVariable(context: Context, path: String, private val accountManager: AccountManager2) : AccountVariable(path, context) {

    override fun resolveVariable(matcher: Matcher): Variable {
        val account: Account? = this.account
        if (account != null) {
            val userData: String? = accountManager.getUserData(account, "account_key_security_info")
            if (!userData.isNullOrEmpty()) {
                // A null parse result falls through to "undefined", so subclasses only ever
                // receive a parsed SecurityInfo.
                SecurityInfo.parse(userData)?.let {
                    return resolveSecurity(it)
                }
            }
        }
        return StringVariable("undefined")
    }

    /**
     * Called only with a non-null parsed value, and returns the chosen field wrapped as a
     * variable.
     */
    abstract fun resolveSecurity(securityInfo: SecurityInfo): Variable

}
