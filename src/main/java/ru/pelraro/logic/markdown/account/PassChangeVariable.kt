/*
 * Exposes the need-password-change flag from the account's parsed security info as a boolean
 * variable, and the base class returns "undefined" when there is no account or the data cannot be
 * parsed.
 */
package ru.pelraro.logic.markdown.account

import android.content.Context
import ru.pelraro.auth.AccountManager2
import ru.pelraro.data.cmd.server.SecurityInfoCommand.SecurityInfo
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.Variable

class PassChangeVariable(context: Context, accountManager: AccountManager2) :
        SecurityInfoVariable(context, "/security/need_pass_change", accountManager) {

    override fun resolveSecurity(securityInfo: SecurityInfo): Variable {
        return BooleanVariable(securityInfo.isPassChangeNeeded)
    }
}
