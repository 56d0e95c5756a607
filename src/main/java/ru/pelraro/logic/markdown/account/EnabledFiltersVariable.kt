/*
 * Turns the account's "account_has_filters" user data into a boolean variable, or into "undefined"
 * when there is no account or no stored value.
 */
package ru.pelraro.logic.markdown.account

import android.accounts.Account
import android.content.Context
import ru.pelraro.auth.AccountManager2
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import java.util.regex.Matcher

class EnabledFiltersVariable(context: Context, private val accountManager: AccountManager2) : AccountVariable("/profile/has_enabled_filters", context) {
    override fun resolveVariable(matcher: Matcher): Variable {
        val account: Account = this.account ?: return StringVariable("undefined")
        val hasEnabledFilters = accountManager.getUserData(account, "account_has_filters")
        if (!hasEnabledFilters.isNullOrEmpty()) {
            // The flag is stored as text, and toBoolean returns true only for "true" in any letter
            // case, so any other non-empty text becomes false.
            return BooleanVariable(hasEnabledFilters!!.toBoolean())
        }
        return StringVariable("undefined")
    }
}
