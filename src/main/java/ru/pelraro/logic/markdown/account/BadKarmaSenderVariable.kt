/*
 * Resolves the bad-karma sender variable for the current account, falling back to the string
 * "undefined".
 */
package ru.pelraro.logic.markdown.account

import android.content.Context
import ru.pelraro.logic.karma.KarmaManager
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import java.util.regex.Matcher

class BadKarmaSenderVariable(context: Context) : AccountVariable("/profile/bad_karma_sender/email", context) {

    override fun resolveVariable(matcher: Matcher): Variable {
        val account = account
        if (account != null) {
            // Karma states are keyed by account name, so a missing entry and a null sender both
            // produce "undefined".
            val karmaState = KarmaManager.from(context).statesMap[account.name]
            return StringVariable(karmaState?.sender ?: "undefined")
        }
        return StringVariable("undefined")
    }

}
