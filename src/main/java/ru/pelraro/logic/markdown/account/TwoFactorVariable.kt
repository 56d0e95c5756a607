/*
 * Returns the account's two-factor flag exactly as stored in user data, as a string variable
 * rather than a boolean, or "undefined" when it is absent.
 */
package ru.pelraro.logic.markdown.account

import android.accounts.Account
import android.content.Context
import android.text.TextUtils
import ru.pelraro.auth.AccountManager2
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import java.util.regex.Matcher

class TwoFactorVariable(context: Context, private val mAccountManager: AccountManager2) : AccountVariable("/profile/2fa_enabled", context) {

    override fun resolveVariable(matcher: Matcher): Variable {
        val account: Account? = this.account
        if (account != null) {
            val twoFactorEnabled: String? = mAccountManager.getUserData(account, "account_key_two_factor_enabled")
            // TextUtils.isEmpty treats both null and "" as empty, so an empty stored value also
            // gives "undefined".
            if (!TextUtils.isEmpty(twoFactorEnabled)) {
                return StringVariable(twoFactorEnabled)
            }
        }
        return StringVariable("undefined")
    }

}
