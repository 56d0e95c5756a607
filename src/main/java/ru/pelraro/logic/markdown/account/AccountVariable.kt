/*
 * Matches a variable name against a regex that is compiled once from the path. On a match it hands
 * the Matcher to the subclass, so the subclass can read the pattern's groups; account gives the
 * subclass the signed-in Account.
 */
package ru.pelraro.logic.markdown.account

import android.accounts.Account
import android.content.Context
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.markdown.variable.Variable
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * A variable of the app's account, named by a path pattern such as "/profile/2fa_enabled"; a name
 * that matches the whole pattern is resolved from the account.
 */
abstract class AccountVariable(path: String, protected val context: Context) : VariableResolver {

    private val pattern: Pattern = Pattern.compile(path)

    /**
     * The account in use, or null when none is signed in.
     */
    protected val account: Account?
        get() = CommonDataManager.from(context).activeAccount?.let { Account(it.login, "com.my.mail") }

    override fun resolveVariable(name: String?): Variable? {
        // A null name resolves to nothing. matches() needs the whole name to fit, so
        // "/profile/x/y" does not match the pattern "/profile/x".
        val matcher = pattern.matcher(name ?: return null)
        return if (matcher.matches()) resolveVariable(matcher) else null
    }

    abstract fun resolveVariable(matcher: Matcher): Variable
}
