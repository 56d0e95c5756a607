/*
 * Exposes the extra emails from the account's parsed security info as a list variable, while the
 * base class handles account lookup, parsing and the "undefined" fallback.
 */
package ru.pelraro.logic.markdown.account

import android.content.Context
import ru.pelraro.auth.AccountManager2
import ru.pelraro.data.cmd.server.SecurityInfoCommand.SecurityInfo
import ru.pelraro.logic.markdown.variable.ListVariable
import ru.pelraro.logic.markdown.variable.Variable

class ExtraEmailsVariable(context: Context, accountManager: AccountManager2) : SecurityInfoVariable(context, "/security/extra_emails", accountManager) {

    override fun resolveSecurity(securityInfo: SecurityInfo): Variable {
        return ListVariable(securityInfo.extraEmails)
    }
}
